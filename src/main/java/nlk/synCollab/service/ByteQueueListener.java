package nlk.synCollab.service;

/**
 * Told when bytes are appended to a ByteQueue.
 */
public interface ByteQueueListener
{
    public void dataReady();
}
