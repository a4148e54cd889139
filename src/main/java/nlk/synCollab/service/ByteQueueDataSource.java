package nlk.synCollab.service;

import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

/**
 * The mixed voices a client hears, as the one stream (a ByteQueueStream of GSM RTP packets)
 * of a data source that an RTP send stream can read.
 */
public class ByteQueueDataSource extends PushBufferDataSource
{
    public ByteQueueStream getByteQueueStream()
    {
        return _stream;
    }

    public PushBufferStream[] getStreams()
    {
        return new PushBufferStream[] { _stream };
    }

    public String getContentType()
    {
        return ContentDescriptor.RAW_RTP;
    }

    public void connect()
    {
    }

    public void disconnect()
    {
    }

    public void start()
    {
        _stream.start(true);
    }

    public void stop()
    {
        _stream.start(false);
    }

    public Object getControl(String controlName)
    {
        return _stream.getControl(controlName);
    }

    public Object[] getControls()
    {
        return _stream.getControls();
    }

    public Time getDuration()
    {
        return DURATION_UNKNOWN;
    }

    private ByteQueueStream _stream = new ByteQueueStream();
}
