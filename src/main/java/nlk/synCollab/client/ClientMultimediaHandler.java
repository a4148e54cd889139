/*
 * Builds one RTP manager over a connector on the service connection, with this handler as its
 * receive listener. Sending and receiving are switched on and off separately, and each switch is
 * announced to the service by a message naming the map and this client. Received streams are
 * turned into players only while reception is on. The methods are synchronized, and disposeClient
 * ends both directions before releasing the manager and connector.
 */
package nlk.synCollab.client;

import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Player;
import javax.media.Processor;
import javax.media.ProcessorModel;
import javax.media.format.AudioFormat;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;
import javax.media.rtp.SendStream;
import javax.media.rtp.event.NewReceiveStreamEvent;
import javax.media.rtp.event.ReceiveStreamEvent;

import nlk.synCollab.messages.RTPMessage;
import nlk.synCollab.messages.StartAudioReceptionMessage;
import nlk.synCollab.messages.StartAudioTransmissionMessage;
import nlk.synCollab.messages.StopAudioReceptionMessage;
import nlk.synCollab.messages.StopAudioTransmissionMessage;
import nlk.synCollab.utils.RTPSocketConnector;

/**
 * The voices of a collaborative session on the client's side, made only where the service
 * offers "audio": an RTP session inside the connection to the service. Sending captures the
 * microphone (the first capture device of linear audio), encodes it as GSM and sends it;
 * receiving plays the mix of the others' voices that the service sends.
 */
public class ClientMultimediaHandler implements ReceiveStreamListener
{
    public ClientMultimediaHandler(CollaborationClient client, ClientCommunicationHandler commHandler)
    {
        _client = client;
        _commHandler = commHandler;
        _connector = new RTPSocketConnector(commHandler);
        // This handler is registered as the manager's receive stream listener; disposeClient
        // removes it again.
        _rtpManager = _connector.createRTPManager(this);
    }

    public boolean isMicrophoneAvailable()
    {
        return !CaptureDeviceManager.getDeviceList(LINEAR).isEmpty();
    }

    public void handleRTPMessage(RTPMessage message)
    {
        _connector.handleRTPMessage(message);
    }

    public synchronized void startAudioTransmission()
    {
        // At most one send stream exists, so a second start while sending does nothing.
        if (_sendStream != null)
            return;
        DataSource microphone = null;
        try
        {
            Vector devices = CaptureDeviceManager.getDeviceList(LINEAR);
            // With no capture device the list is empty, firstElement throws, and the catch below
            // undoes the partial setup; isMicrophoneAvailable lets a caller check first.
            microphone = Manager.createDataSource(((CaptureDeviceInfo) devices.firstElement()).getLocator());
            ((CaptureDevice) microphone).getFormatControls()[0].setFormat(LINEAR);
            // Converts the 8 kHz 16-bit mono capture to 8 kHz GSM in raw RTP form, the shape the
            // send stream takes.
            _encoder = Manager.createRealizedProcessor(new ProcessorModel(microphone,
                new Format[] { new AudioFormat(AudioFormat.GSM_RTP, 8000, 8, 1) },
                new ContentDescriptor(ContentDescriptor.RAW_RTP)));
            _sendStream = _rtpManager.createSendStream(_encoder.getDataOutput(), 0);
            _sendStream.start();
            _encoder.start();
            // The service is told only after the stream and encoder run, and is given the stream's
            // SSRC, the RTP identifier of this source.
            _commHandler.sendMessage(new StartAudioTransmissionMessage(_client.getCmapResId(),
                _client.getCollaborationMod().getClientId(), _sendStream.getSSRC()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // The microphone is released here only when no encoder was built from it; otherwise
            // closing the encoder in stopAudioTransmission handles the cleanup.
            if (_encoder == null && microphone != null)
                microphone.disconnect();
            stopAudioTransmission();
        }
    }

    public synchronized void stopAudioTransmission()
    {
        if (_encoder != null)
            _encoder.close();
        _encoder = null;
        if (_sendStream != null)
        {
            _sendStream.close();
            // The stop message goes out only if a send stream existed, so stopping while not
            // sending tells the service nothing.
            _commHandler.sendMessage(new StopAudioTransmissionMessage(_client.getCmapResId(),
                _client.getCollaborationMod().getClientId()));
        }
        _sendStream = null;
    }

    public synchronized void startAudioReception()
    {
        // The flag is set before asking the service, so streams that start arriving in reply
        // already get players in update.
        _receiving = true;
        _commHandler.sendMessage(new StartAudioReceptionMessage(_client.getCmapResId(),
            _client.getCollaborationMod().getClientId()));
    }

    public synchronized void stopAudioReception()
    {
        _receiving = false;
        // Each player is closed, ending playback of streams already heard.
        for (int i = 0; i < _players.size(); i++)
            ((Player) _players.elementAt(i)).close();
        _players.removeAllElements();
        _commHandler.sendMessage(new StopAudioReceptionMessage(_client.getCmapResId(),
            _client.getCollaborationMod().getClientId()));
    }

    /**
     * Plays each stream the service sends while receiving.
     */
    public synchronized void update(ReceiveStreamEvent event)
    {
        // Only newly appearing streams matter, and none are played after reception stops.
        if (!(event instanceof NewReceiveStreamEvent) || !_receiving)
            return;
        try
        {
            Player player = Manager.createPlayer(event.getReceiveStream().getDataSource());
            player.start();
            _players.addElement(player);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void disposeClient()
    {
        stopAudioTransmission();
        // A stop reception message is sent only if reception was on.
        if (_receiving)
            stopAudioReception();
        // The listener is removed before the manager is disposed, and the connector is closed
        // last.
        _rtpManager.removeReceiveStreamListener(this);
        _rtpManager.dispose();
        _connector.close();
    }

    /** What the microphone captures: 8 kHz, 16-bit, mono. */
    private static final AudioFormat LINEAR = new AudioFormat(AudioFormat.LINEAR, 8000, 16, 1);

    private CollaborationClient _client;
    private ClientCommunicationHandler _commHandler;
    private RTPSocketConnector _connector;
    private RTPManager _rtpManager;
    private Processor _encoder;
    private SendStream _sendStream;
    private boolean _receiving = false;
    private Vector _players = new Vector();
}
