package nlk.synCollab.client;

import edu.cyverix.io.CommHelper;

import java.util.StringTokenizer;

import nlk.base.ObjectId;
import nlk.resio.RequestHandler;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.synCollab.messages.Message;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.synCollab.utils.RTPSocketHelper;

/**
 * A collaboration client's connection to the CollaborationService of the map's server: it
 * agrees on the protocol's version (CollaborationUtils), then sends the client's messages and
 * hands those that arrive to the client, in a thread of its own. When the connection breaks,
 * the client is disconnected from the service (CollaborationClient.disconnectClientFromService).
 */
public class ClientCommunicationHandler implements RTPSocketHelper, Runnable
{
    public ClientCommunicationHandler(CollaborationClient client)
    {
        _client = client;
    }

    /**
     * Connects to the service of a server.
     *
     * @param requestId the collaboration request this client answers as the lock holder, or
     *                  null for a client that asks to join
     * @return the service's answer to the version (CollaborationUtils.isCompatible), or
     *         "ConnectionFailed"
     */
    public String init(ObjectId serverId, ObjectId requestId)
    {
        try
        {
            _commHelper = RequestHandler.talkToService(serverId, "CollaborationService");
            _commHelper.sendObject(CollaborationUtils.HELLO + " " + CollaborationUtils.PROTOCOL_VERSION
                                   + (requestId != null ? " LockHolder " + requestId : ""));
            _versionResponse = (String) _commHelper.receiveObject();
        }
        catch (Exception e)
        {
            System.out.println("ClientCommunicationHandler::init: " + e);
            closeCommHelper();
            return "ConnectionFailed";
        }
        if (!CollaborationUtils.isCompatible(_versionResponse))
        {
            closeCommHelper();
            return _versionResponse;
        }
        try
        {
            _commHelper.getSocket().setSoTimeout(0);
            _commHelper.getSocket().setTcpNoDelay(true);
        }
        catch (Exception e)
        {
        }
        new Thread(this, "ClientCommunicationHandler").start();
        return _versionResponse;
    }

    /**
     * Whether the service offers a collaborative tool ("audio").
     */
    public boolean hasCollaborativeCapability(String capability)
    {
        if (_versionResponse == null)
            return false;
        StringTokenizer st = new StringTokenizer(_versionResponse);
        while (st.hasMoreTokens())
            if (st.nextToken().equals(capability))
                return true;
        return false;
    }

    /**
     * Sends a message; a connection that fails disconnects the client.
     */
    public void sendMessage(Message message)
    {
        CommHelper commHelper = _commHelper;
        if (commHelper == null)
            return;
        try
        {
            commHelper.sendObject(new ExtSerByteArray(message));
        }
        catch (Exception e)
        {
            System.out.println("ClientCommunicationHandler::sendMessage: " + e);
            connectionLost();
        }
    }

    /**
     * Receives the messages of the service until stopped.
     */
    public void run()
    {
        while (_receiving)
        {
            try
            {
                Object obj = _commHelper.receiveObject();
                _client.receiveMessage((Message) ((ExtSerByteArray) obj).getDeserializedObject());
            }
            catch (Exception e)
            {
                connectionLost();
            }
        }
    }

    public void stopReceiveThread()
    {
        _receiving = false;
    }

    public boolean isCommHelperClosed()
    {
        return _commHelper == null;
    }

    public synchronized void closeCommHelper()
    {
        _receiving = false;
        if (_commHelper != null)
            _commHelper.closeConnection();
        _commHelper = null;
    }

    public ObjectId getCmapResId()
    {
        return _client.getCmapResId();
    }

    public void sendMultimediaMessage(Message message)
    {
        sendMessage(message);
    }

    public int getReceiveBufferSize()
    {
        try
        {
            return _commHelper.getSocket().getReceiveBufferSize();
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    public int getSendBufferSize()
    {
        try
        {
            return _commHelper.getSocket().getSendBufferSize();
        }
        catch (Exception e)
        {
            return -1;
        }
    }

    /**
     * Tells the client, once, that the service can no longer be reached.
     */
    private void connectionLost()
    {
        synchronized (this)
        {
            if (!_receiving || _commHelper == null)
                return;
            _receiving = false;
        }
        _client.disconnectClientFromService();
    }

    private CollaborationClient _client;
    private volatile CommHelper _commHelper;
    private String _versionResponse;
    private volatile boolean _receiving = true;
}
