package nlk.synCollab.messages;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.SerByteArray;

/**
 * What a collaboration client and the CollaborationService tell each other about a shared map:
 * every message names the map (its resource id) and a client, whose part depends on the kind
 * of message. A message may be marked for estimating the bandwidth to its receiver: it then
 * carries the time the service sent it, and the receiver answers with an
 * EstimateBandwidthMessage.
 */
public class Message implements Serializable
{
    public Message(ObjectId cmapResId, ObjectId clientId)
    {
        _cmapResId = cmapResId;
        _clientId = clientId;
    }

    public ObjectId getCmapResId()
    {
        return _cmapResId;
    }

    public ObjectId getClientId()
    {
        return _clientId;
    }

    /**
     * Marks the message for estimating the bandwidth, sent at departureTime (ms).
     */
    public void setEstimateBandwidth(long departureTime)
    {
        _estimatingBandwidth = true;
        _serviceDepartureTime = departureTime;
    }

    public boolean isEstimatingBandwidth()
    {
        return _estimatingBandwidth;
    }

    public long getServiceDepartureTime()
    {
        return _serviceDepartureTime;
    }

    /**
     * The number of bytes of the message in its serialized form, or -1 if it can't be serialized.
     */
    public int getMessageSize()
    {
        try
        {
            return new SerByteArray(this).getSerializedObjectData().length;
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    protected ObjectId _cmapResId;
    protected ObjectId _clientId;
    protected boolean _estimatingBandwidth = false;
    protected long _serviceDepartureTime;

    private static final long serialVersionUID = 1L;
}
