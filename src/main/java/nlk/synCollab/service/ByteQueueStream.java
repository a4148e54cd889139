/*
 * Acts as a JMF push stream that turns raw audio appended to its ByteQueue into GSM RTP packets.
 * The queue calls dataReady as its listener. If the stream is started and a transfer handler is
 * set, the handler is asked to transfer, which under the JMF push contract leads the consumer to
 * call read. read drains the queue into one linear 16-bit buffer, GSM-encodes it and packetizes it
 * into the caller's buffer. start(true) must come first, and every call to start clears the queue;
 * read also writes its first 200 raw buffers to a local file.
 */
package nlk.synCollab.service;

import com.ibm.media.codec.audio.gsm.JavaEncoder;
import com.ibm.media.codec.audio.gsm.Packetizer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.media.Buffer;
import javax.media.Control;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;

/**
 * An implementation of the PushBufferStream interface which encodes the audio
 * queued in a ByteQueue into GSM RTP packets for transmission to a
 * collaboration client.
 */
public class ByteQueueStream implements PushBufferStream, ByteQueueListener
{
    
    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::ByteQueueStream  - Constructor
    //
    public ByteQueueStream()
    {
	    
        _byteQueue = new ByteQueue();
        // Registering as the listener routes the queue's notifications to dataReady.
        _byteQueue.setListener(ByteQueueStream.this);

        this._sequenceNumber = 0;

        // Initialize content descriptor
        _contentDescriptor = new ContentDescriptor(ContentDescriptor.RAW_RTP);

        // Initialize audio format
        _audioFormat = new AudioFormat(
                AudioFormat.GSM_RTP,
                8000,
                16, 1,
                AudioFormat.NOT_SPECIFIED,
                AudioFormat.NOT_SPECIFIED,
                264,
                AudioFormat.NOT_SPECIFIED,
                Format.byteArray);

        // The encoder takes 8 kHz mono signed 16-bit little-endian samples, the same format read
        // gives its input buffer, and produces GSM frames of 264 bits (33 bytes).
        this._encoder = new JavaEncoder();
        this._encoder.setInputFormat(new AudioFormat(AudioFormat.LINEAR,
                8000.0, 16, 1, AudioFormat.LITTLE_ENDIAN,
                AudioFormat.SIGNED, -1, AudioFormat.NOT_SPECIFIED,
                Format.byteArray));
        this._encoder.setOutputFormat(new AudioFormat(AudioFormat.GSM,
                8000.0,
                16,
                1,
                -1,
                -1,
                264,
                AudioFormat.NOT_SPECIFIED,
                Format.byteArray));

        // The packetizer's output format is the GSM_RTP format that getFormat reports.
        this._packetizer = new Packetizer();
        this._packetizer.setOutputFormat(this._audioFormat);

        try
        {
            // A failure to open is only printed; the object is still constructed.
            this._encoder.open();
            this._packetizer.open();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        this._controls = new Control[0];
        this.initializeFileWriting();
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::initializeFileWriting
    //
    private void initializeFileWriting()
    {
        try
        {
            // Creates or truncates testAudio.au in the working directory; read writes raw input
            // buffers to it.
            this._audioFile = new File("testAudio.au");
            this._fos = new FileOutputStream(_audioFile);
            this._bos = new BufferedOutputStream(_fos);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::dataReady
    //
    public void dataReady()
    {
        // Reading the volatile field once keeps the null check and the call on the same handler.
        BufferTransferHandler handler = this._transferHandler;
        if (this._started && handler != null)
        {
            handler.transferData(this);
        }
    }

    /**
     * @return  the byteQueue
     */
    public ByteQueue getByteQueue()
    {
        return _byteQueue;
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::start
    //
    public synchronized void start(boolean started)
    {
        // Queued audio is discarded on every call, whether starting or stopping, so transfer
        // resumes with fresh data.
        this._byteQueue.empty();
        this._started = started;
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::read
    //
    public synchronized void read(Buffer buffer) throws IOException
    {
        Buffer inputBuffer = new Buffer();
        try
        {
            if (buffer == null)
                throw new NullPointerException("buffer");

            // Set the format to linear
            inputBuffer.setFormat(new AudioFormat(AudioFormat.LINEAR,
                    8000,
                    16, 1,
                    AudioFormat.LITTLE_ENDIAN,
                    AudioFormat.SIGNED,
                    -1,
                    AudioFormat.NOT_SPECIFIED,
                    Format.byteArray));

            // Retrieve data from the byte queue
            inputBuffer.setData(this._byteQueue.readAll());

            // Sequence numbers count read calls from zero.
            inputBuffer.setSequenceNumber(this._sequenceNumber++);

            // The length covers the whole array returned by readAll.
            inputBuffer.setLength(((byte[]) inputBuffer.getData()).length);
            inputBuffer.setOffset(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Now write to file
        try
        {
            // Post-increment: calls 1 to 200 write, the 200th call also closes both streams, and
            // later calls write nothing.
            if (this._ctr++ < 200)
                this._bos.write((byte[]) inputBuffer.getData());
            if (_ctr == 200)
            {
                this._bos.close();
                this._fos.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Encode the buffer
            Buffer encoderBuffer = new Buffer();

            // The raw linear audio is GSM-encoded into a temporary buffer and then packetized into
            // the caller's buffer.
            this._encoder.process(inputBuffer, encoderBuffer);

            this._packetizer.process(encoderBuffer, buffer);

            // The packetizer's format is used if it set one; otherwise the stream's own GSM_RTP
            // format is applied.
            if (buffer.getFormat() == null)
                buffer.setFormat(this._audioFormat);
        }
        catch (Exception e)
        {
            System.out.println("ByteQueueStream::read: Exception encoding " +
                    "buffer");
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::setTransferHandler
    //
    public synchronized void setTransferHandler(BufferTransferHandler transferHandler)
    {
        this._transferHandler = transferHandler;
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::getFormat
    //
    public Format getFormat()
    {
        return this._audioFormat;
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::getContentDescriptor
    //
    public ContentDescriptor getContentDescriptor()
    {
        return this._contentDescriptor;
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::getContentLength
    //
    public long getContentLength()
    {
        // A live stream has no known length, and endOfStream always returns false.
        return LENGTH_UNKNOWN;
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::endOfStream
    //
    public boolean endOfStream()
    {
        return false;
    }

    /**
     * @return  the Controls
     */
	public Object[] getControls()
	{
        return this._controls;
    }

    ////////////////////////////////////////////////////////////////////////////
    // ByteQueueStream::getControl
    //
	public Object getControl(String controlName)
	{
        try
        {
            // With the empty control array this always returns null, both for a loadable class
            // name and for one that fails to load.
            Class cls = Class.forName(controlName);
            Object cs[] = getControls();
            for (int i = 0; i < cs.length; i++)
                if (cls.isInstance(cs[i]))
                    return cs[i];

            return null;
        }
        catch (Exception e)
        {   // no such controlName or such control
            return null;
        }
    }

    private ByteQueue _byteQueue;

    /**
     * Set by start; dataReady does nothing while it is false.
     */
    private volatile boolean _started;

    /**
     * Changed only by read, under the object's lock.
     */
    private int _sequenceNumber;

    /**
     * Set by setTransferHandler; dataReady does nothing while it is null.
     */
    private volatile BufferTransferHandler _transferHandler;

    private ContentDescriptor _contentDescriptor;

    private AudioFormat _audioFormat;

    /**
     * Encoder to convert the audio into a streamable format.
     */
    private JavaEncoder _encoder;

    /**
     * Encoder to convert the audio into an RTP format.
     */
    private Packetizer _packetizer;

    /**
     * Empty, so the stream offers no controls.
     */
    private Control[] _controls;
    
    private File _audioFile;

    private FileOutputStream _fos;
    
    private BufferedOutputStream _bos;

    /** Number of buffers read so far; the first 200 are written to the file. */
    private int _ctr = 0;

}
