/*
 * Serves one connected collaboration client on its own thread. It first negotiates a protocol
 * version, then reads messages in a loop and routes each one to the shared service, to the
 * client's session, or to a multimedia helper. Outgoing messages pass through sendMessage, which
 * wraps them as serialized byte arrays and reports joins, leaves and chats to the service's
 * server. After the first map-transfer or bandwidth reply, two timers send a latency probe and a
 * bandwidth offer every 20 seconds, and a third timer averages the client's movement traffic every
 * 10 seconds. A failed handshake, send or receive stops the timers, closes the connection and asks
 * the service to remove the handler from its session.
 */
package nlk.synCollab.service;

import edu.cyverix.io.CommException;
import edu.cyverix.io.CommHelper;

import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import nlk.base.ObjectId;
import nlk.exception.SerByteArrayDeserializationXcp;
import nlk.synCollab.common.ClientSessionInfo;
import nlk.synCollab.common.ExtSerByteArray;
import nlk.synCollab.messages.AbortCollaborationRequestMessage;
import nlk.synCollab.messages.ActionMessage;
import nlk.synCollab.messages.ChatMessage;
import nlk.synCollab.messages.ClientJoinedSessionMessage;
import nlk.synCollab.messages.ClientLeftSessionMessage;
import nlk.synCollab.messages.CollaborationRequestFromClientMessage;
import nlk.synCollab.messages.CollaborationResponseFromClientMessage;
import nlk.synCollab.messages.EstimateBandwidthMessage;
import nlk.synCollab.messages.EstimateLatencyMessage;
import nlk.synCollab.messages.IncrementedBandwidthMessage;
import nlk.synCollab.messages.MapClosedMessage;
import nlk.synCollab.messages.Message;
import nlk.synCollab.messages.RTPMessage;
import nlk.synCollab.messages.SendMapToClientMessage;
import nlk.synCollab.messages.StartAudioReceptionMessage;
import nlk.synCollab.messages.StartAudioTransmissionMessage;
import nlk.synCollab.messages.StopAudioReceptionMessage;
import nlk.synCollab.messages.StopAudioTransmissionMessage;
import nlk.synCollab.utils.CollaborationLogger;
import nlk.synCollab.utils.CollaborationUtils;
import nlk.synCollab.utils.RTPSocketHelper;
import nlk.util.storableEvents.EntityModifiedAction;

/**
 * Each instance owns one client connection and is its only reader. Its timer threads and other
 * callers of sendMessage may write to the same connection.
 */
public class CollaborationClientHandler extends Thread implements RTPSocketHelper
{

	/**
	 * Estimated one-way delay in milliseconds. -1 means there is no estimate yet, and the first
	 * real estimate replaces it instead of being averaged in.
	 */
	private int _latency = -1;

	/**
	 * Estimated transfer rate in message-size units per second. -1 means there is no estimate yet.
	 */
	private int _bandwidth = -1;

	/**
	 * Counts movement actions in the first number and sums their sizes in the second, between
	 * SentDataRateTask runs. The reader thread and the timer thread both touch it, so access is
	 * synchronized on this object.
	 */
	private IntPair _tmpMovValues = new IntPair(0, 0);

	/**
	 * Running average of movement-action counts per 10-second window. It is recomputed by
	 * SentDataRateTask.
	 */
	private int _movMsgPerSec = 0;

	/**
	 * Running average of summed movement sizes per 10-second window.
	 */
	private int _movSizePerSec = 0;

	/**
	 * Lower bound that BandwidthTask moves its offer toward. It is set to a tenth of a qualifying
	 * estimate.
	 */
	private int _lastSuccessfulIncBw = 0;

	/**
	 * When true, the next BandwidthTask run offers the full _bandwidth and then clears this flag.
	 */
	private boolean _incrementBandwidth;

	/**
	 * Keeps the receive loop going. stopThread clears it, and sendMessage refuses to send once it
	 * is false.
	 */
	private boolean _run = true;

	/**
	 * This timer and _bandwidthTimer are created together, once. While both are null, estimation
	 * has not started.
	 */
	private Timer _latencyTimer;

	private Timer _bandwidthTimer;

	private Timer _sentMovementMessagesTimer;

	/**
	 * Version chosen during the handshake in run.
	 */
	private double _usageVersionNumber;

	private CollaborationService _service;

	private CollaborativeSession _session;

	private CommHelper _commHelper;

	private CollaborationClientMultimediaHandler _multimediaHelper;

	/**
	 * This field and the three identity fields below are filled from the first collaboration
	 * request or response the client sends. Until then they are null.
	 */
	private ObjectId _cmapId;

	private ObjectId _clientId;

	private String _clientName;

	private String _clientRTPCName;

	/**
	 * Rejects null arguments before the thread starts. Disabling Nagle's algorithm lets small
	 * control messages go out without waiting to be batched; if that fails, the failure is only
	 * logged.
	 */
	public CollaborationClientHandler(final CommHelper helper, final CollaborationService service)
	{
		if (helper == null) {
			throw new NullPointerException("commHelper");
		}
		if (service == null) {
			throw new NullPointerException("service");
		}
		_commHelper = helper;
		try {
			_commHelper.getSocket().setTcpNoDelay(true);
		} catch (SocketException e) {
			System.out.println("CollaborationClientHandler::CollaborationClientHandler: " + "Exception while setting socket's TCP No Delay property.");
		}
		_service = service;
		_incrementBandwidth = false;
		this.setName("CollaborationClientHandler");
		// Starting the thread last means run sees every field assigned.
		this.start();
	}

	/**
	 * The first object received must be the client's version string. The response is sent back
	 * before the compatibility check, so an incompatible client still learns the outcome.
	 */
	public void run()
	{
		try {
			Object obj = _commHelper.receiveObject();
			// If the first object is not a String, the cast fails and the catch below treats it as
			// a lost connection.
			final String response = CollaborationUtils.getVersionResponseMessage((String) obj, _service.getCollaborativeCapabilities());
			_commHelper.sendObject(response);
			if (!CollaborationUtils.isCompatible(response)) {
				handleIncompatibleClient((String) obj);
				return;
			}
			_usageVersionNumber = CollaborationUtils.getVersionNumberFromResponse(response);
			System.out.println("LT-CollaborationClientHandler: usageVerNum=" + _usageVersionNumber);
		} catch (Exception e) {
			System.out.println("CollaborationClientHandler::run: Exception while verifying client compatibility.");
			e.printStackTrace();
			this.handleClientConnectionLost();
			return;
		}
		// Movement averaging starts only after a successful handshake. It runs immediately and
		// then every 10000 ms.
		_sentMovementMessagesTimer = new Timer();
		_sentMovementMessagesTimer.schedule(new SentDataRateTask(), 0, 10000L);

		while (_run) {
			try {
				Object obj = _commHelper.receiveObject();
				Message message = null;
				// Messages usually arrive serialized. If they cannot be deserialized here, action
				// and map-transfer payloads are still enqueued raw to the session, and the loop
				// carries on with message left null.
				if (obj instanceof ExtSerByteArray) {
					final ExtSerByteArray byteArr = (ExtSerByteArray) obj;
					try {
						message = (Message) byteArr.getDeserializedObject();
					} catch (SerByteArrayDeserializationXcp e) {
						System.out.println("CollaborationClientHandler::run: Deserialization exception");
						e.getOriginalXcp().printStackTrace();
						if (byteArr.getObjectType().equalsIgnoreCase("nlk.synCollab.messages.ActionMessage")
								|| byteArr.getObjectType().equalsIgnoreCase("nlk.synCollab.messages.SendMapToClientMessage"))
							this.sendObjectToSession(byteArr);
					}
				}
				else {
					message = (Message) obj;
				}
				if (message != null) {
					// The arrival time is stamped before dispatch, so the server's handling time
					// is kept apart from network time.
					if (message instanceof EstimateLatencyMessage) {
						((EstimateLatencyMessage) message).setServiceArrivalTime(System.currentTimeMillis());
					}
					this.manageMessage(message);
				}
			} catch (Exception e) {
				System.out.println("CollaborationClientHandler::run: Exception while receiving messages. Disconnecting client.");
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
				this.handleClientConnectionLost();
			}
		}
	}

	/**
	 * Does nothing once the handler has stopped. A send failure disconnects this client rather
	 * than throwing to the caller.
	 */
	public void sendMessage(final Message message)
	{
		final String methodName = "CollaborationClientHandler::sendMessage";
		if (_commHelper == null || !_run) {
			return;
		}
		try {
			// The departure time is stamped just before serializing, so it travels inside the
			// payload and comes back in the client's reply.
			if (message instanceof EstimateLatencyMessage) {
				((EstimateLatencyMessage) message).setServiceDepartureTime(System.currentTimeMillis());
			}
			final ExtSerByteArray outByteArr = new ExtSerByteArray(message);
			// Routing ids are copied onto the wrapper only when both the client id and the map id
			// are present.
			if (message.getClientId() != null && message.getCmapResId() != null) {
				outByteArr.setClientId(message.getClientId().toString());
				outByteArr.setMapId(message.getCmapResId().toString());
			}
			_commHelper.sendObject(outByteArr);
			// Server notifications happen only after the send succeeds. They need _session,
			// because the session master's name is looked up through its handler.
			if (message instanceof ClientJoinedSessionMessage) {
				final ClientJoinedSessionMessage joinedMessage = (ClientJoinedSessionMessage) message;
				Hashtable info = new Hashtable();
				info.put("client.info", joinedMessage.getSessionClientInfo().toClientInfo());
				info.put("collab-session-master",
						new ClientSessionInfo(_session.getSessionMasterId(), _session.getCollaborationClientHandler(_session.getSessionMasterId())
								.getClientName()).toClientInfo());
				_service.getPrivServer().notifyServiceCollaborationChanged(true, joinedMessage.getCmapResId(), info);
			}
			else if (message instanceof ClientLeftSessionMessage) {
				final ClientLeftSessionMessage leftMessage = (ClientLeftSessionMessage) message;
				Hashtable info = new Hashtable();
				info.put("client.info", new ClientSessionInfo(leftMessage.getClientId(), leftMessage.getClientName())
						.toClientInfo());
				info.put("collab-session-master",
						new ClientSessionInfo(_session.getSessionMasterId(), _session.getCollaborationClientHandler(_session.getSessionMasterId())
								.getClientName()).toClientInfo());
				_service.getPrivServer().notifyServiceCollaborationChanged(false, leftMessage.getCmapResId(), info);
			}
			else if (message instanceof ChatMessage) {
				final ChatMessage chatMessage = (ChatMessage) message;
				Hashtable info = new Hashtable();
				info.put("collab-message-body", chatMessage.getMessageBody());
				info.put("client.info", new ClientSessionInfo(chatMessage.getClientId(), _session
						.getCollaborationClientHandler(chatMessage.getClientId()).getClientName()).toClientInfo());
				_service.getPrivServer().notifyServiceCollaborationChatSent(chatMessage.getCmapResId(), info);
			}
			// Adds the serialized size to the session's byte count, which the session's bandwidth
			// figures are presumably built from.
			if (_session != null) {
				_session.incrementMessageByteCount(outByteArr.getSerializedObjectData().length);
			}
		} catch (Exception e) {
			System.out.println(methodName + ": Exception while sending messages.");
			e.printStackTrace();
			if (e.getCause() != null) {
				e.getCause().printStackTrace();
			}
			// An exception's cause is logged at level 2 when a logger exists. Then the client is
			// dropped.
			if (_service.getCollaborationLogger() != null) {
				_service.getCollaborationLogger().logMessage(message.getCmapResId(), methodName,
						" Exception while sending " + message.getClass().toString(), e.getCause(), 2);
			}
			this.handleClientConnectionLost();
		}
	}

	/**
	 * Multimedia traffic takes the same path as ordinary messages, including its stamping and
	 * notifications.
	 */
	public void sendMultimediaMessage(Message message)
	{
		this.sendMessage(message);
	}

	/**
	 * Returns -1 on any socket error, for example after the connection is closed.
	 */
	public int getReceiveBufferSize()
	{
		try {
			return _commHelper.getSocket().getReceiveBufferSize();
		} catch (Exception e) {
			return -1;
		}
	}

	public int getSendBufferSize()
	{
		try {
			return _commHelper.getSocket().getSendBufferSize();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Clearing _run first makes later sendMessage calls no-ops while the timers and the connection
	 * are being shut down. This method does not wait for the reader thread to finish.
	 */
	public void stopThread()
	{
		System.out.println("CollaborationClientHandler::stopThread: entered");
		_run = false;
		if (_sentMovementMessagesTimer != null) {
			_sentMovementMessagesTimer.cancel();
		}
		if (_latencyTimer != null) {
			_latencyTimer.cancel();
		}
		if (_bandwidthTimer != null) {
			_bandwidthTimer.cancel();
		}
		if (_multimediaHelper != null) {
			_multimediaHelper.disposeClient();
		}
		_commHelper.closeConnection();
		System.out.println("CollaborationClientHandler::stopThread: false");
	}

	public void setCollaborativeSession(CollaborativeSession session)
	{
		_session = session;
	}

	public int getClientLatency()
	{
		return _latency;
	}

	public int getClientBandwidth()
	{
		return _bandwidth;
	}

	public CollaborationService getCollaborationService()
	{
		return _service;
	}

	public ObjectId getCmapResId()
	{
		return _cmapId;
	}

	public double getUsageVersionNumber()
	{
		return _usageVersionNumber;
	}

	/**
	 * Bypasses sendMessage, so it applies no timestamps, no notifications, no byte counting and no
	 * _run check. Any failure disconnects the client.
	 */
	protected void sendByteArrayToClient(ExtSerByteArray byteArray)
	{
		try {
			_commHelper.sendObject(byteArray);
		} catch (CommException e) {
			handleClientConnectionLost();
		} catch (Exception e) {
			System.out.println("CollaborationClientHandler::sendByteArrayToClient: Exception while sending " + "byte array.");
			handleClientConnectionLost();
		}
	}

	/**
	 * Needs _session and _clientRTPCName to be set, which means it must run after
	 * setCollaborativeSession and after the client's request or response.
	 */
	protected void initializeMultimediaHandler()
	{
		_multimediaHelper = new CollaborationClientMultimediaHandler(_session.getMultimediaSession(), _clientRTPCName, this);
	}

	protected ObjectId getClientId()
	{
		return _clientId;
	}

	protected String getClientName()
	{
		return _clientName;
	}

	protected String getClientRTPCName()
	{
		return _clientRTPCName;
	}

	/**
	 * Objects are silently dropped while no session is attached.
	 */
	private void sendObjectToSession(Object obj)
	{
		if (_session != null) {
			_session.enqueue(obj);
		}
	}

	/**
	 * Identity is taken only from the first request or response. Later ones do not overwrite it
	 * but are still passed to the service.
	 */
	private void manageCollaborationRequest(CollaborationRequestFromClientMessage message)
	{
		if (_cmapId == null) {
			_cmapId = message.getCmapResId();
			_clientId = message.getRequestingClientId();
			_clientName = message.getRequestingClientName();
			_clientRTPCName = message.getRequestingClientRTPCName();
		}
		_service.handleCollaborationRequest(this, message);
	}

	/**
	 * A responding client is the lock holder, so its name and RTP name come from the lock-holder
	 * fields.
	 */
	private void manageCollaborationResponse(CollaborationResponseFromClientMessage message)
	{
		if (_cmapId == null) {
			_cmapId = message.getCmapResId();
			_clientId = message.getClientId();
			_clientName = message.getLockHolderClientName();
			_clientRTPCName = message.getLockHolderClientRTPCName();
		}
		_service.handleCollaborationResponse(this, message);
	}

	/**
	 * Only entity-modified actions feed the movement-rate counters. Every action is forwarded to
	 * the session.
	 */
	private void manageActionMessage(ActionMessage message)
	{
		if (message.getPacket().getAction() instanceof EntityModifiedAction) {
			this.estimateClientDataRate((EntityModifiedAction) message.getPacket().getAction());
		}
		sendObjectToSession(message);
	}

	private void manageSendMapToClientMessage(SendMapToClientMessage message, String methodName, CollaborationLogger logger)
	{
		logger.logMessage(message.getCmapResId(), methodName,
				"received " + message.getClass().toString() + " message from " + _clientName, 2);
		// Round-trip time measured from the service departure time that the message carries.
		final int estimationTime = (int) (System.currentTimeMillis() - message.getServiceDepartureTime());
		this.handleInitialSendMapMsgEstimation(message.getCmapResId(), estimationTime, message.getMessageSize());
		// The message is re-stamped with the current time before it is forwarded to the client
		// that asked for the map.
		message.setEstimateBandwidth(System.currentTimeMillis());
		ObjectId clientReceiverId = message.getMapRequesterId();
		if (_session != null) {
			_session.sendMessageToClient(message, clientReceiverId);
		}

	}

	/**
	 * A reply to a map transfer can start estimation; any other reply refines the ongoing
	 * bandwidth estimate.
	 */
	private void manageEstimateBandwidthMessage(EstimateBandwidthMessage message)
	{
		final int estimationTime = (int) (System.currentTimeMillis() - message.getServiceDepartureTime());
		if (message.isReplyingToSendMapToClientMsg()) {
			this.handleInitialSendMapMsgEstimation(message.getCmapResId(), estimationTime, message.getBothMessagesSize());
		}
		else {
			this.estimateClientBandwidth(estimationTime, message.getBothMessagesSize());
		}
	}

	/**
	 * Message types not listed here are ignored.
	 */
	private void manageAsIfMultimediaMessage(Message message)
	{
		if (message instanceof RTPMessage) {
			_multimediaHelper.handleRTPMessage((RTPMessage) message);
		}
		else if (message instanceof StartAudioReceptionMessage) {
			_multimediaHelper.startClientReception();
		}
		else if (message instanceof StartAudioTransmissionMessage) {
			_multimediaHelper.startClientTransmission(((StartAudioTransmissionMessage) message).getSSRC());
		}
		else if (message instanceof StopAudioReceptionMessage) {
			_multimediaHelper.stopClientReception();
		}
		else if (message instanceof StopAudioTransmissionMessage) {
			_multimediaHelper.stopClientTransmission();
		}
	}

	/**
	 * Dispatch is by the first matching instanceof test, so branch order matters for any message
	 * types related by inheritance. Exceptions are printed and swallowed, so one bad message does
	 * not disconnect the client.
	 */
	private void manageMessage(Message message)
	{
		final String methodName = "CollaborationClientHandler::manageMessage";
		final CollaborationLogger collaborationLogger = _service.getCollaborationLogger();
		try {
			if (message instanceof CollaborationRequestFromClientMessage) {
				this.manageCollaborationRequest((CollaborationRequestFromClientMessage) message);
			}
			else if (message instanceof AbortCollaborationRequestMessage) {
				if (_session != null) {
					_session.removeConnection(message.getClientId());
				}
			}
			else if (message instanceof CollaborationResponseFromClientMessage) {
				this.manageCollaborationResponse((CollaborationResponseFromClientMessage) message);
			}
			else if (message instanceof ActionMessage) {
				this.manageActionMessage((ActionMessage) message);
			}
			else if (message instanceof ChatMessage) {
				collaborationLogger.logMessage(message.getCmapResId(), methodName, "received " + message.getClass().toString() + " message from "
						+ _clientName, 2);
				sendObjectToSession(message);
			}
			else if (message instanceof SendMapToClientMessage) {
				this.manageSendMapToClientMessage((SendMapToClientMessage) message, methodName, collaborationLogger);
			}
			else if (message instanceof MapClosedMessage) {
				collaborationLogger.logMessage(message.getCmapResId(), methodName, "received " + message.getClass().toString()
						+ " message from " + _clientName, 2);
				if (_session != null) {
					_session.removeConnection(message.getClientId());
				}
			}
			else if (message instanceof EstimateLatencyMessage) {
				this.estimateClientLatency((EstimateLatencyMessage) message);
			}
			else if (message instanceof EstimateBandwidthMessage) {
				this.manageEstimateBandwidthMessage((EstimateBandwidthMessage) message);
			}
			else if (_multimediaHelper != null) {
				manageAsIfMultimediaMessage(message);
			}
		} catch (Exception e) {
			System.out.println(methodName + ": caught exception processing received message.");
			e.printStackTrace();
		}
	}

	/**
	 * Stops the handler first. Then it splits the client's version string on whitespace, skips the
	 * first three tokens and reads the fourth as a map id. For example, "a b c d" yields "d". If
	 * there is no third token, it returns before recording anything.
	 */
	private void handleIncompatibleClient(String message)
	{
		this.stopThread();
		final StringTokenizer st = new StringTokenizer(message);
		st.nextToken();
		st.nextToken();
		if (!st.hasMoreTokens()) {
			return;
		}
		st.nextToken();
		final ObjectId cmapResId = new ObjectId(st.nextToken());
		if (cmapResId != null) {
			_service.storeCollaborationResponse(cmapResId, "lock_holder_client_incompatible");
		}
	}

	/**
	 * Errors while stopping are printed and ignored, so removal from the session still happens.
	 * The ids passed may be null if the client never sent a request or response.
	 */
	private void handleClientConnectionLost()
	{
		try {
			this.stopThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
		_service.removeClientHandlerFromSession(_cmapId, _clientId);
	}

	/**
	 * Only actions carrying a locationEvtSize field are counted. That value must be a decimal
	 * integer string; otherwise the parse exception reaches manageMessage's catch.
	 */
	private void estimateClientDataRate(EntityModifiedAction action)
	{
		if (action.getField("locationEvtSize") != null) {
			synchronized (_tmpMovValues) {
				_tmpMovValues._firstNumber++;
				_tmpMovValues._secondNumber += Integer.parseInt((String) action.getField("locationEvtSize"));
			}
		}
	}

	/**
	 * One-way delay is half of the round trip minus the client's processing time, and it is
	 * averaged with equal weight against the previous value. For example, a round trip of 300 with
	 * 100 of processing gives 100, and a previous estimate of 60 becomes (60+100)/2 = 80.
	 */
	private void estimateClientLatency(EstimateLatencyMessage message)
	{
		final int newLatencyValue = (message.getMessageLatency() - message.getClientProcessingDelay()) / 2;
		if (_latency == -1) {
			_latency = newLatencyValue;
		}
		else {
			_latency = (_latency + newLatencyValue) / 2;
		}
	}

	/**
	 * Converts size and milliseconds to size per second, treating a non-positive time as one
	 * second. An estimate equal to messagesSize, for example 4000 bytes in 1000 ms, sets the
	 * increment flag and a floor of 400. By contrast, 5000 bytes in 250 ms gives 20000, which is
	 * then averaged with the previous estimate.
	 */
	private void estimateClientBandwidth(int estimationTime, int messagesSize)
	{
		double elapsedTime = estimationTime;
		if (elapsedTime <= 0.0) {
			elapsedTime = 1000.0;
		}
		final int newEstimate = (int) (messagesSize / (elapsedTime / 1000.0));
		if (newEstimate == messagesSize) { // we are going to be incrementing
			// bandwidth
			_incrementBandwidth = true;
			_lastSuccessfulIncBw = newEstimate / 10;
		}
		if (_bandwidth == -1) {
			_bandwidth = newEstimate;
		}
		else {
			_bandwidth = (_bandwidth + newEstimate) / 2;
		}
	}

	/**
	 * Returns the largest average used bandwidth across all of the service's sessions, or 0 when
	 * there are none.
	 */
	private int getMaxAverageUsedBw()
	{
		int maxUsedBandwidth = 0;
		int curBwAllocated = 0;
		Enumeration collabSessions = _service.getAllCollaborativeSessions();
		while (collabSessions.hasMoreElements()) {
			CollaborativeSession collabSession = (CollaborativeSession) collabSessions.nextElement();
			curBwAllocated = collabSession.getAverageUsedBandwidth();
			maxUsedBandwidth = curBwAllocated > maxUsedBandwidth ? curBwAllocated : maxUsedBandwidth;
		}
		return maxUsedBandwidth;
	}

	/**
	 * Runs only once per handler. It seeds both estimates from this one exchange, for example 8000
	 * bytes in 400 ms gives a bandwidth of 20000 and a latency of 200. Then it starts both timers,
	 * which fire immediately and every 20000 ms after that.
	 */
	private void handleInitialSendMapMsgEstimation(ObjectId cmapResId, int estimationTime, int messagesSize)
	{
		if (_latencyTimer == null && _bandwidthTimer == null) {
			_bandwidth = (int) (messagesSize / ((estimationTime <= 0 ? 1000.0 : (double) estimationTime) / 1000.0));
			_latency = estimationTime / 2;
			_latencyTimer = new Timer();
			_latencyTimer.schedule(new LatencyTask(cmapResId), 0, 20000L);
			_bandwidthTimer = new Timer();
			_bandwidthTimer.schedule(new BandwidthTask(cmapResId), 0, 20000L);
		}
	}

	/**
	 * Sends a latency probe to the client. The reply comes back through manageMessage into
	 * estimateClientLatency.
	 */
	private class LatencyTask extends TimerTask
	{

		private ObjectId _cmapResId;

		public LatencyTask(ObjectId cmapResId)
		{
			_cmapResId = cmapResId;
		}

		public void run()
		{
			EstimateLatencyMessage estMsg = new EstimateLatencyMessage(_cmapResId);
			CollaborationClientHandler.this.sendMessage(estMsg);
		}

	}

	/**
	 * When the increment flag is set, it offers the current estimate. Otherwise it offers the
	 * midpoint between the last offer and _lastSuccessfulIncBw, so with a floor of 2000, 20000
	 * becomes 11000 and then 6500. Exceptions are swallowed because an uncaught one would end the
	 * timer's thread and stop all later runs.
	 */
	private class BandwidthTask extends TimerTask
	{

		private ObjectId _cmapResId;

		/**
		 * Starts at 0, so a first run without the flag offers roughly half the floor.
		 */
		private int _lastIncBandwidth;

		public BandwidthTask(ObjectId cmapResId)
		{
			_cmapResId = cmapResId;
		}

		public void run()
		{
			try {
				int averageTotalUsedBw = getMaxAverageUsedBw();
				if (_incrementBandwidth) {
					IncrementedBandwidthMessage incMsg = new IncrementedBandwidthMessage(_cmapResId, _bandwidth, averageTotalUsedBw);
					CollaborationClientHandler.this.sendMessage(incMsg);
					_lastIncBandwidth = _bandwidth;
					_incrementBandwidth = false;
				}
				else {
					int incBw = (_lastIncBandwidth - _lastSuccessfulIncBw) / 2 + _lastSuccessfulIncBw;
					IncrementedBandwidthMessage incMsg = new IncrementedBandwidthMessage(_cmapResId, incBw, averageTotalUsedBw);
					CollaborationClientHandler.this.sendMessage(incMsg);
					_lastIncBandwidth = incBw;
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Folds each window's counts into the averages with equal weight, then resets the counters. A
	 * zero average is replaced outright, so 4 followed by a window of 10 gives 7, but 0 followed
	 * by 10 gives 10.
	 */
	private class SentDataRateTask extends TimerTask
	{

		public SentDataRateTask()
		{

		}

		public void run()
		{
			synchronized (_tmpMovValues) {
				_movMsgPerSec = _movMsgPerSec == 0 ? _tmpMovValues._firstNumber : (_tmpMovValues._firstNumber + _movMsgPerSec) / 2;
				_movSizePerSec = _movSizePerSec == 0 ? _tmpMovValues._secondNumber : (_tmpMovValues._secondNumber + _movSizePerSec) / 2;
				_tmpMovValues._firstNumber = 0;
				_tmpMovValues._secondNumber = 0;
			}
		}
	}

	/**
	 * Mutable pair of counters that are updated in place under a lock on the pair itself.
	 */
	private class IntPair
	{
		public int _firstNumber;

		public int _secondNumber;

		public IntPair(int firstNum, int secondNum)
		{
			_firstNumber = firstNum;
			_secondNumber = secondNum;
		}
	}

}
