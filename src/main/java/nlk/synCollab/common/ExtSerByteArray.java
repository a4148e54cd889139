package nlk.synCollab.common;

import java.io.IOException;
import java.io.Serializable;

import nlk.base.SerByteArray;

/**
 * A collaboration message in its serialized form, as it travels between a client and the
 * service, labelled with the class of the object and, where known, the client and the map it
 * is about, so that a receiver that can't read the object back still knows what it is.
 */
public class ExtSerByteArray extends SerByteArray
{
    public ExtSerByteArray(Serializable obj) throws IOException
    {
        super(obj);
        _objectType = obj.getClass().getName();
    }

    public String getObjectType()
    {
        return _objectType;
    }

    public void setClientId(String clientId)
    {
        _clientId = clientId;
    }

    public void setMapId(String mapId)
    {
        _mapId = mapId;
    }

    private String _objectType;
    private String _clientId;
    private String _mapId;

    private static final long serialVersionUID = 1L;
}
