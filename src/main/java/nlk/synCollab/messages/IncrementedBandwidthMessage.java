package nlk.synCollab.messages;

import nlk.base.ObjectId;

/**
 * Tells a client the bandwidth the service allows it, in bytes a second, and the largest
 * average bandwidth a session of the service uses.
 */
public class IncrementedBandwidthMessage extends Message
{
    public IncrementedBandwidthMessage(ObjectId cmapResId, int bandwidth, int averageTotalUsedBandwidth)
    {
        super(cmapResId, null);
        _bandwidth = bandwidth;
        _averageTotalUsedBandwidth = averageTotalUsedBandwidth;
    }

    private int _bandwidth;
    private int _averageTotalUsedBandwidth;

    private static final long serialVersionUID = 1L;
}
