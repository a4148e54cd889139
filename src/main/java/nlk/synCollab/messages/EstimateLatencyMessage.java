package nlk.synCollab.messages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nlk.base.ObjectId;

/**
 * Sent by the service to a client, which sends it back at once: the round trip, less the time
 * the client held it, gives the latency. The client's holding time is measured as the message
 * is read and written again.
 */
public class EstimateLatencyMessage extends Message
{
    public EstimateLatencyMessage(ObjectId cmapResId)
    {
        super(cmapResId, null);
    }

    public void setServiceDepartureTime(long departureTime)
    {
        _serviceDepartureTime = departureTime;
    }

    public void setServiceArrivalTime(long arrivalTime)
    {
        _serviceArrivalTime = arrivalTime;
    }

    /**
     * The round trip in ms, from the service's departure to its arrival back.
     */
    public int getMessageLatency()
    {
        return (int) (_serviceArrivalTime - _serviceDepartureTime);
    }

    /**
     * The ms between the client's reading the message and its sending it back.
     */
    public int getClientProcessingDelay()
    {
        return _clientProcessingDelay;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        _readTime = System.currentTimeMillis();
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        if (_readTime != 0)
            _clientProcessingDelay = (int) (System.currentTimeMillis() - _readTime);
        out.defaultWriteObject();
    }

    private long _serviceArrivalTime;
    private int _clientProcessingDelay;
    private transient long _readTime;

    private static final long serialVersionUID = 1L;
}
