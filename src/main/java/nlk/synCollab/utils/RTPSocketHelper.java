package nlk.synCollab.utils;

import nlk.base.ObjectId;
import nlk.synCollab.messages.Message;

/**
 * The connection an RTPSocket sends its packets on, as collaboration messages about a map.
 */
public interface RTPSocketHelper
{
    public ObjectId getCmapResId();

    public void sendMultimediaMessage(Message message);

    /** The receive buffer size of the connection, or -1. */
    public int getReceiveBufferSize();

    /** The send buffer size of the connection, or -1. */
    public int getSendBufferSize();
}
