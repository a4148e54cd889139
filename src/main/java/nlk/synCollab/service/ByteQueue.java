package nlk.synCollab.service;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

/**
 * The mixed audio waiting to be sent to a client: bytes appended by the AudioMixer and read,
 * all at once, by the ByteQueueStream, its listener.
 */
public class ByteQueue
{
    public void setListener(ByteQueueListener listener)
    {
        _listener = listener;
    }

    /**
     * Appends bytes (a Vector of Byte; null appends nothing) and tells the listener.
     */
    public void append(Vector bytes)
    {
        if (bytes == null)
            return;
        synchronized (this)
        {
            for (int i = 0; i < bytes.size(); i++)
                _bytes.write(((Byte) bytes.elementAt(i)).byteValue());
        }
        if (_listener != null)
            _listener.dataReady();
    }

    /**
     * Takes all the bytes queued.
     */
    public synchronized byte[] readAll()
    {
        byte[] all = _bytes.toByteArray();
        _bytes.reset();
        return all;
    }

    public synchronized void empty()
    {
        _bytes.reset();
    }

    private ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
    private ByteQueueListener _listener;
}
