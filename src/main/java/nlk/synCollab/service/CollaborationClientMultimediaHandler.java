package nlk.synCollab.service;

import com.ibm.media.codec.audio.gsm.JavaDecoder;

import java.util.Vector;

import javax.media.Buffer;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SendStream;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;

import nlk.synCollab.messages.RTPMessage;
import nlk.synCollab.utils.RTPSocketConnector;

/**
 * The voices of one client of a session, on the service's side: an RTP session inside the
 * client's connection. What the client sends is decoded (GSM) to 16-bit linear audio and handed to
 * the mixers of the other clients of the session that listen; a client that listens gets its
 * own AudioMixer, whose mix goes back to it as a GSM RTP stream.
 */
public class CollaborationClientMultimediaHandler implements ReceiveStreamListener, BufferTransferHandler
{
    /**
     * @param multimediaSession the handlers of the clients of the session, which this one joins
     */
    public CollaborationClientMultimediaHandler(Vector multimediaSession, String cname,
                                                CollaborationClientHandler handler)
    {
        _multimediaSession = multimediaSession;
        _cname = cname;
        _sourceName = String.valueOf(handler.getClientId());
        _connector = new RTPSocketConnector(handler);
        _rtpManager = _connector.createRTPManager(this);
        _multimediaSession.addElement(this);
    }

    public void handleRTPMessage(RTPMessage message)
    {
        _connector.handleRTPMessage(message);
    }

    /**
     * The client listens: the voices of the others that send are mixed and sent to it.
     */
    public synchronized void startClientReception()
    {
        if (_mixer != null)
            return;
        Vector sources = new Vector();
        Object[] handlers = _multimediaSession.toArray();
        for (int i = 0; i < handlers.length; i++)
        {
            CollaborationClientMultimediaHandler other = (CollaborationClientMultimediaHandler) handlers[i];
            if (other != this && other._transmitting)
                sources.addElement(other._sourceName);
        }
        ByteQueueDataSource dataSource = new ByteQueueDataSource();
        try
        {
            _sendStream = _rtpManager.createSendStream(dataSource, 0);
            _sendStream.start();
            dataSource.start();
            _mixer = new AudioMixer(_cname, dataSource, sources);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void stopClientReception()
    {
        _mixer = null;
        if (_sendStream != null)
        {
            try
            {
                _sendStream.stop();
            }
            catch (Exception e)
            {
            }
            _sendStream.close();
            _sendStream = null;
        }
    }

    /**
     * The client sends its voice, the RTP stream ssrc: it joins the mixes of the others.
     */
    public void startClientTransmission(long ssrc)
    {
        _transmitting = true;
        Object[] handlers = _multimediaSession.toArray();
        for (int i = 0; i < handlers.length; i++)
        {
            AudioMixer mixer = ((CollaborationClientMultimediaHandler) handlers[i])._mixer;
            if (handlers[i] != this && mixer != null)
                mixer.addSourceStream(_sourceName);
        }
    }

    public void stopClientTransmission()
    {
        _transmitting = false;
        if (_decoder != null)
            _decoder.close();
        _decoder = null;
        Object[] handlers = _multimediaSession.toArray();
        for (int i = 0; i < handlers.length; i++)
        {
            AudioMixer mixer = ((CollaborationClientMultimediaHandler) handlers[i])._mixer;
            if (mixer != null)
                mixer.removeSourceStream(_sourceName);
        }
    }

    /**
     * Ends the client's part in the voices of the session.
     */
    public void disposeClient()
    {
        stopClientTransmission();
        stopClientReception();
        _multimediaSession.removeElement(this);
        _rtpManager.removeReceiveStreamListener(this);
        _rtpManager.dispose();
        _connector.close();
    }

    /**
     * A stream from the client: its GSM packets are decoded to 16-bit linear audio as they come.
     */
    public void update(ReceiveStreamEvent event)
    {
        if (!(event instanceof NewReceiveStreamEvent) || !_transmitting)
            return;
        try
        {
            PushBufferDataSource dataSource = (PushBufferDataSource) event.getReceiveStream().getDataSource();
            PushBufferStream stream = dataSource.getStreams()[0];
            JavaDecoder decoder = new JavaDecoder();
            decoder.setInputFormat(stream.getFormat());
            decoder.setOutputFormat(LINEAR);
            decoder.open();
            _decoder = decoder;
            stream.setTransferHandler(this);
            dataSource.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hands each decoded buffer of the client's voice to the mixers of the others.
     */
    public void transferData(PushBufferStream stream)
    {
        Buffer packet = new Buffer(), buffer = new Buffer();
        JavaDecoder decoder = _decoder;
        try
        {
            stream.read(packet);
            if (packet.isDiscard() || decoder == null || !_transmitting)
                return;
            decoder.process(packet, buffer);
        }
        catch (Exception e)
        {
            return;
        }
        if (buffer.isDiscard() || buffer.getLength() <= 0)
            return;
        byte[] samples = new byte[buffer.getLength()];
        System.arraycopy((byte[]) buffer.getData(), buffer.getOffset(), samples, 0, samples.length);
        Object[] handlers = _multimediaSession.toArray();
        for (int i = 0; i < handlers.length; i++)
        {
            AudioMixer mixer = ((CollaborationClientMultimediaHandler) handlers[i])._mixer;
            if (handlers[i] != this && mixer != null)
            {
                Buffer copy = new Buffer();
                copy.setData(samples);
                copy.setLength(samples.length);
                copy.setFormat(LINEAR);
                try
                {
                    mixer.addReadyBuffer(_sourceName, copy);
                }
                catch (NullPointerException e)
                {
                    // the mixer doesn't take this voice (yet)
                }
            }
        }
    }

    /** The audio the mixers take: 8 kHz, 16-bit, mono, little-endian, signed. */
    private static final AudioFormat LINEAR = new AudioFormat(AudioFormat.LINEAR, 8000, 16, 1,
        AudioFormat.LITTLE_ENDIAN, AudioFormat.SIGNED);

    private Vector _multimediaSession;
    private String _cname;
    /** The name of this client's voice in the mixers: its client id. */
    private String _sourceName;
    private RTPSocketConnector _connector;
    private RTPManager _rtpManager;
    private volatile boolean _transmitting = false;
    private volatile JavaDecoder _decoder;
    private SendStream _sendStream;
    private volatile AudioMixer _mixer;
}
