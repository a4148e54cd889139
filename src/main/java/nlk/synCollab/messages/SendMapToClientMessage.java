package nlk.synCollab.messages;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.ObjectId;

/**
 * The shared map as it stands at a client (clientId), sent to the client that joins the
 * session, with the map's transient entities, the last service sequence number the sender
 * applied and the last sequence number of its own edits, so that the joiner skips the edits
 * the map already holds. Other parts travel under names (put, get).
 */
public class SendMapToClientMessage extends Message
{
    public SendMapToClientMessage(ObjectId cmapResId, ObjectId senderId, ObjectId mapRequesterId,
                                  ConceptMap cmap, Vector transientEntities,
                                  long lastConfirmedServiceSequence, long lastAppliedClientSequence)
    {
        super(cmapResId, senderId);
        _mapRequesterId = mapRequesterId;
        _cmap = cmap;
        _transientEntities = transientEntities;
        _lastConfirmedServiceSequence = lastConfirmedServiceSequence;
        _lastAppliedClientSequence = lastAppliedClientSequence;
    }

    public ObjectId getMapRequesterId()
    {
        return _mapRequesterId;
    }

    public ConceptMap getCmap()
    {
        return _cmap;
    }

    public Vector getTransientEntities()
    {
        return _transientEntities;
    }

    public long getLastConfirmedServiceSequence()
    {
        return _lastConfirmedServiceSequence;
    }

    public long getLastAppliedClientSequence()
    {
        return _lastAppliedClientSequence;
    }

    public void put(String key, Object value)
    {
        _parts.put(key, value);
    }

    public Object get(String key)
    {
        return _parts.get(key);
    }

    private ObjectId _mapRequesterId;
    private ConceptMap _cmap;
    private Vector _transientEntities;
    private long _lastConfirmedServiceSequence;
    private long _lastAppliedClientSequence;
    private Hashtable _parts = new Hashtable();

    private static final long serialVersionUID = 1L;
}
