package nlk.util.storableEvents;

import nlk.base.ObjectId;

/**
 * An edit of one entity of a map (added, deleted, its label or its place changed), known by
 * the entity's id (the event id): two edits of the same kind with the same event id touch the
 * same thing, so that the later one makes the earlier one stale.
 */
public class EntityModifiedAction extends Action
{
    public EntityModifiedAction(String actionId, ObjectId eventId)
    {
        super(actionId);
        _eventId = eventId;
    }

    public ObjectId getEventId()
    {
        return _eventId;
    }

    private ObjectId _eventId;

    private static final long serialVersionUID = 1L;
}
