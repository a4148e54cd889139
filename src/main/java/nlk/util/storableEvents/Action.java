package nlk.util.storableEvents;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * An edit of a concept map in a form that can be stored and sent: what kind of edit it is (the
 * action id), the user who made it and its values by name. The edit tapes (nlk.cmapEventLog)
 * record the edits of a map as actions and play them on another copy of the map.
 */
public class Action implements Serializable
{
    public Action(String actionId)
    {
        _actionId = actionId;
    }

    public String getActionId()
    {
        return _actionId;
    }

    public void setClientUserName(String clientUserName)
    {
        _clientUserName = clientUserName;
    }

    public Object getField(String name)
    {
        return _fields.get(name);
    }

    /**
     * Sets a value of the action; a null value removes it.
     */
    public void setField(String name, Object value)
    {
        if (value == null)
            _fields.remove(name);
        else
            _fields.put(name, value);
    }

    private String _actionId;
    private String _clientUserName;
    private Hashtable _fields = new Hashtable();

    private static final long serialVersionUID = 1L;
}
