package nlk.synCollab.service;

import java.util.Vector;

import nlk.base.ExtHashtable;
import nlk.base.ObjectId;
import nlk.synCollab.common.ClientSessionInfo;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.synCollab.messages.ActionMessage;
import nlk.synCollab.messages.ClientJoinedSessionMessage;
import nlk.synCollab.messages.ClientLeftSessionMessage;
import nlk.synCollab.messages.GetMapFromClientMessage;
import nlk.synCollab.messages.Message;
import nlk.synCollab.messages.SessionMasterChangedMessage;

/**
 * The clients that work together on a map, through the CollaborationService that holds the
 * map's lock for them. The session's thread takes what the clients send (enqueue) in the order
 * it came: an edit gets the session's next sequence number and goes to every client, its maker
 * included, so that all apply the edits in one order; a chat line goes to the others. The
 * session's master is the client that held the lock, and after it the longest-standing client;
 * it sends the map to each client that joins. Its clients share the map's lock, so each saves
 * the map to its place. The session ends, and the map's lock is released, when its last client
 * leaves.
 */
public class CollaborativeSession extends Thread
{
    public CollaborativeSession(CollaborationService service, ObjectId cmapResId, ObjectId sessionMasterId)
    {
        _service = service;
        _cmapResId = cmapResId;
        _sessionMasterId = sessionMasterId;
        setName("CollaborativeSession");
        setDaemon(true);
        start();
    }

    /**
     * A client joins: it shares the map's lock, the others are told, and the master is asked
     * for the map for it.
     */
    public void addConnection(CollaborationClientHandler handler)
    {
        handler.setCollaborativeSession(this);
        if (_service.hasCollaborativeCapability("audio"))
            handler.initializeMultimediaHandler();
        ObjectId clientId = handler.getClientId();
        _service.getPrivServer().getResourceLockManager().shareLock(_cmapResId, clientId, true);
        ClientJoinedSessionMessage joined = new ClientJoinedSessionMessage(_cmapResId,
            new ClientSessionInfo(clientId, handler.getClientName()));
        synchronized (_queue)
        {
            Vector others = getHandlers();
            _handlers.addElement(handler);
            for (int i = 0; i < others.size(); i++)
                ((CollaborationClientHandler) others.elementAt(i)).sendMessage(joined);
        }
        if (!clientId.equals(_sessionMasterId))
        {
            CollaborationClientHandler master = getCollaborationClientHandler(_sessionMasterId);
            if (master != null)
                master.sendMessage(new GetMapFromClientMessage(_cmapResId, clientId));
        }
    }

    /**
     * A client leaves, and no longer shares the map's lock: the others are told, a new master
     * is named if it was the master, and the session ends if it was the last.
     */
    public void removeConnection(ObjectId clientId)
    {
        CollaborationClientHandler handler;
        Vector others;
        synchronized (_queue)
        {
            handler = getCollaborationClientHandler(clientId);
            if (handler == null)
                return;
            _service.getPrivServer().getResourceLockManager().shareLock(_cmapResId, clientId, false);
            _handlers.removeElement(handler);
            others = getHandlers();
            boolean masterLeft = clientId.equals(_sessionMasterId) && !others.isEmpty();
            if (masterLeft)
                _sessionMasterId = ((CollaborationClientHandler) others.elementAt(0)).getClientId();
            ClientLeftSessionMessage left = new ClientLeftSessionMessage(_cmapResId, clientId,
                handler.getClientName());
            for (int i = 0; i < others.size(); i++)
            {
                CollaborationClientHandler other = (CollaborationClientHandler) others.elementAt(i);
                other.sendMessage(left);
                if (masterLeft)
                    other.sendMessage(new SessionMasterChangedMessage(_cmapResId, _sessionMasterId));
            }
        }
        handler.stopThread();
        if (others.isEmpty())
            stopSession();
    }

    public boolean isClientPartOfSession(ObjectId clientId)
    {
        return getCollaborationClientHandler(clientId) != null;
    }

    public ObjectId getSessionMasterId()
    {
        return _sessionMasterId;
    }

    public CollaborationClientHandler getCollaborationClientHandler(ObjectId clientId)
    {
        Vector handlers = getHandlers();
        for (int i = 0; i < handlers.size(); i++)
        {
            CollaborationClientHandler handler = (CollaborationClientHandler) handlers.elementAt(i);
            if (handler.getClientId().equals(clientId))
                return handler;
        }
        return null;
    }

    /**
     * The clients of the session: client id to ClientSessionInfo.
     */
    public ExtHashtable getSessionClientInfos()
    {
        ExtHashtable infos = new ExtHashtable();
        Vector handlers = getHandlers();
        for (int i = 0; i < handlers.size(); i++)
        {
            CollaborationClientHandler handler = (CollaborationClientHandler) handlers.elementAt(i);
            infos.put(handler.getClientId(), new ClientSessionInfo(handler.getClientId(),
                                                                   handler.getClientName()));
        }
        return infos;
    }

    /**
     * The multimedia handlers of the clients (CollaborationClientMultimediaHandler).
     */
    public Vector getMultimediaSession()
    {
        return _multimediaSession;
    }

    /**
     * Queues what a client sent for the others: an ActionMessage, a ChatMessage or an
     * ExtSerByteArray the service couldn't read.
     */
    public void enqueue(Object obj)
    {
        synchronized (_queue)
        {
            _queue.addElement(obj);
            _queue.notify();
        }
    }

    public void sendMessageToClient(Message message, ObjectId clientId)
    {
        CollaborationClientHandler handler = getCollaborationClientHandler(clientId);
        if (handler != null)
            handler.sendMessage(message);
    }

    public synchronized void incrementMessageByteCount(int count)
    {
        _byteCount += count;
    }

    /**
     * The bytes a second the session has sent to its clients since it began.
     */
    public synchronized int getAverageUsedBandwidth()
    {
        long seconds = Math.max(1, (System.currentTimeMillis() - _startTime) / 1000);
        return (int) (_byteCount / seconds);
    }

    /**
     * Ends the session: its clients are disconnected and the map's lock is released.
     */
    public void stopSession()
    {
        synchronized (_queue)
        {
            if (!_running)
                return;
            _running = false;
            _queue.notify();
        }
        Vector handlers = getHandlers();
        _handlers.clear();
        for (int i = 0; i < handlers.size(); i++)
            ((CollaborationClientHandler) handlers.elementAt(i)).stopThread();
        _service.closeSession(_cmapResId);
    }

    /**
     * Sends what the clients sent, in order.
     */
    public void run()
    {
        while (true)
        {
            Object obj;
            synchronized (_queue)
            {
                while (_running && _queue.isEmpty())
                {
                    try
                    {
                        _queue.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                if (!_running)
                    return;
                obj = _queue.remove(0);
                if (obj instanceof ActionMessage)
                    ((ActionMessage) obj).getPacket().setServiceSequenceNumber(++_serviceSequence);
            }
            Vector handlers = getHandlers();
            for (int i = 0; i < handlers.size(); i++)
            {
                CollaborationClientHandler handler = (CollaborationClientHandler) handlers.elementAt(i);
                if (obj instanceof ActionMessage)
                    handler.sendMessage((Message) obj);
                else if (obj instanceof Message)
                {
                    if (!handler.getClientId().equals(((Message) obj).getClientId()))
                        handler.sendMessage((Message) obj);
                }
                else
                    handler.sendByteArrayToClient((ExtSerByteArray) obj);
            }
        }
    }

    private Vector getHandlers()
    {
        synchronized (_handlers)
        {
            return (Vector) _handlers.clone();
        }
    }

    private CollaborationService _service;
    private ObjectId _cmapResId;
    private volatile ObjectId _sessionMasterId;
    /** The CollaborationClientHandlers of the clients, in the order they joined. */
    private Vector _handlers = new Vector();
    private Vector _multimediaSession = new Vector();
    private Vector _queue = new Vector();
    private boolean _running = true;
    private long _serviceSequence = 0;
    private long _byteCount = 0;
    private long _startTime = System.currentTimeMillis();
}
