/*
 * Runs the whole conversation with one client socket. It reads a text command line, hands the
 * request to the ServiceManager, writes the reply, and then either closes the socket or loops for
 * the next command when the manager marks the request repeatable. "ProcessServiceRequest:<name>"
 * is followed by one serialized object and answered with one object or a raw byte stream.
 * "TalkToService" is followed by a name line, and the CommHelper is then handed to that service.
 * Errors are logged with their deepest cause and close the connection.
 */
package edu.cyverix.server;

import edu.cyverix.io.CommHelper;
import edu.cyverix.net.socket.GenericTCPServer;
import edu.cyverix.server.exception.ServiceXcp;
import edu.cyverix.utils.NullObject;
import edu.cyverix.utils.SharedInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConnManager  
	implements GenericTCPServer.ConnHandler
{
	/**
	 * Rejecting a null manager here lets handleConnection call it without checks.
	 */
	public ConnManager(ServiceManager serviceManager)
	{
		if (serviceManager != null)
			_serviceManager = serviceManager;
		else
			throw new NullPointerException("serviceManager");

	}// End of ConnManager constructor


	/**
	 * Each loop pass handles one command; persistentCon carries over from the previous pass to say
	 * whether the socket was left open.
	 */
	public void handleConnection(Socket socket)
	{
		// Starting false means a failed read of the first command is treated as an error, while
		// after a repeatable request the same failure ends the connection quietly.
		boolean persistentCon = false;
		String message;
		// Kept when the socket has no remote address, since getInetAddress returns null for an
		// unconnected socket.
		String requester = "( unavailable )";
		String serviceName = null;
		String command = null;

		CommHelper cHelper = new CommHelper();

		// identify the client by thread name and IP address:port
		if (socket.getInetAddress() != null)
		{
			// The label has the form "[threadName] host:port" and tags every log line for this
			// connection.
			requester = "[" + Thread.currentThread().getName() + "] " +
				socket.getInetAddress().getHostAddress() + ':' + socket.getPort();
		}

		SharedInfo.setRequester(requester);
		// Every "after N ms" message measures from here, so on a reused connection the figure
		// keeps growing across commands.
		long start = System.currentTimeMillis();
		log("Connection established", requester);

		try
		{
			// Bounds the wait for the first command; the keep-alive branch below restores this
			// value after an idle wait.
			socket.setSoTimeout(_requestReadTimeout);

			try
			{
				cHelper.initSocket(socket);
			}
			catch (Exception e)
			{
				// The original error is kept as the cause so the outer catch can unwrap it for the
				// log.
				throw new Exception("CommHelper could not init socket", e);
			}

			while (true)
			{
				// Cleared on each pass so the outer catch logs only the current command's values.
				command = null;
				serviceName = null;
				byte[] b = null;
				Serializable clientObject = null;

				// Getting command from the client
				try
				{
					command = cHelper.receiveLine();
				}
				catch (Exception e)
				{
					// On a kept-open connection a failed read, such as the lifetime timeout
					// expiring, is the normal end of the conversation rather than an error.
					if (persistentCon)
					{
						cHelper.closeConnection();
						message = "Thread released (after " +
							(System.currentTimeMillis() - start) + " ms.)";
						log(message, null, null, requester);

						return;
					}
					else// else of persistentCon
					{
						throw new Exception("Could not read command from client", e);
					}
				}// End of catch

				// Keep-alive handshake: the client checks the socket is still served, and the real
				// command is then read with the normal request timeout and dispatched below.
				if (command.equals("Still there?"))
				{
					try
					{
						cHelper.sendLine("Still here.");
						message = "Thread reused (after " +
							(System.currentTimeMillis() - start) + " ms.)";
						log(message, null, null, requester);
						socket.setSoTimeout(_requestReadTimeout);
						command = cHelper.receiveLine();
					}
					catch (Exception e)
					{
						throw new Exception("Could not exchange \"Still there - Still here\" "
								+ "messages with client", e);
					}

				}// End of if command is still there

				// Reset so only the current request decides whether the socket stays open; a
				// failure before isRepeatableRequest leaves it false.
				persistentCon = false;

				if (command.startsWith("ProcessServiceRequest"))
				{
					try
					{
						// The service name is everything after the first colon, so
						// "ProcessServiceRequest:Echo" gives "Echo"; with no colon, indexOf gives
						// -1 and the whole command is used.
						serviceName = command.substring(command.indexOf(':') + 1);
						log("Handle connection", serviceName, "ProcessServiceRequest",
							requester);
						Serializable reply;

						try
						{
							long before = System.currentTimeMillis();
							clientObject = (Serializable) cHelper.receiveObject();

							
							// The time spent receiving the client's object is what gets recorded
							// as the write time.
							long writeTime = System.currentTimeMillis() - before;
							
							SharedInfo.setWriteTime(writeTime);

							// Asked before the request runs; this alone decides whether the
							// connection is kept open afterwards.
							persistentCon = _serviceManager.isRepeatableRequest(serviceName,
									clientObject);
							reply = _serviceManager.requestToService(serviceName, clientObject, false);

							// A null result is replaced by a placeholder object so the client
							// still receives a reply object.
							if (reply == null)
								reply = new NullObject();

						}

						catch (Exception e)
						{
							log("Sending exception back to client: REQUEST TO SERVICE FAILED: "
									+ ((e.getMessage() != null) ? e.getMessage()
											: "exception has no message"), requester);

							// A failed request becomes a ServiceXcp reply sent to the client
							// rather than ending the handler; persistentCon keeps whatever value
							// it had reached.
							reply = new ServiceXcp(5, e, serviceName);
						}


						// These replies supply their bytes through an input stream, which are
						// copied straight to the socket instead of going through sendObject.
						if (reply instanceof SerializableObject)
						{
							log("Sending reply back to client as a byte[] of a Serializable.",
								requester);
							SerializableObject sObj = (SerializableObject) reply;
							int i;
							int sendSize = 1024;
							b = new byte[sendSize];
							// Resetting and flushing the object stream pushes out anything it has
							// buffered before raw bytes go to the same socket stream, keeping the
							// two in order.
							cHelper._objectOutputStream.reset();
							cHelper._objectOutputStream.flush();
							OutputStream oStream = socket.getOutputStream();
							
							InputStream iStream = sObj.getInputStream();
							try
							{
								// stream the raw bytes straight to the socket
								while ((i = iStream.read(b, 0, sendSize)) >= 0)
								{
									// Copies in chunks of up to 1024 bytes until read returns -1.
									oStream.write(b, 0, i);
								}
							}
							finally
							{
	                            try{
	                            	// A close error is ignored so it cannot replace an exception
	                            	// thrown by the copy loop.
	                            	iStream.close();
	                            }catch(Exception se){};
							}
							oStream.flush();

						}
						else
						// else of SerializableObject instance check
						{
							log("Sending reply back to client", requester);
							cHelper.sendObject(reply);
						}

						// A non-repeatable request closes the socket here, and the loop then exits
						// at the bottom.
						if (!persistentCon)
						{
							cHelper.closeConnection();
							message = "Connection closed (after " +
								(System.currentTimeMillis() - start) + " ms.)";
							log(message, requester);

						}

					}
					catch (Throwable t) // Throwable includes Error and Exception
					{
						// Any failure while replying leaves the loop through the outer catch,
						// which closes the connection.
						throw new ServiceXcp(5, t, serviceName);
					}

				}// End of if command is serviceRequest

				else
				{
					if (command.equals("TalkToService"))
					{
						try
						{
							// For this command the service name arrives as its own line, not after
							// a colon.
							serviceName = cHelper.receiveLine();
							log("Handle connection", serviceName, "TalkToService", requester);
							Service callTarget = _serviceManager.getService(serviceName);

							if (callTarget == null)
							{
								log("Sending exception back to client: NO SUCH SERVICE: " +
									serviceName, requester);
								// An unknown name is answered with a ServiceXcp object and the
								// connection ends at once.
								cHelper.sendObject(new ServiceXcp(0,
										serviceName));
								cHelper.closeConnection();
								message = "Connection closed (after " +
									(System.currentTimeMillis() - start) + " ms.)";
								log(message, requester);
								return;
							}
							else // else of callTarget       
							{
								cHelper.sendObject("OK");
								log("Calling " + serviceName + " to handle request", requester);
								// A zero timeout waits without limit, because the service now
								// drives the exchange over cHelper for as long as it needs.
								socket.setSoTimeout(0);
								callTarget.handleRequest(cHelper, false);
								log("Call to " + serviceName + " returned", requester);
							}
						}
						catch (Throwable e)
						{
							throw new ServiceXcp(7, e, serviceName);
						}

					}// End of if Command is Talk to Service
					else
					{
						log("Unknown protocol", serviceName, command, requester);
						// An unrecognized command reaches the outer catch, which logs it and
						// closes the connection.
						throw new ServiceXcp(8, command);
					}

				}

				// While idle between requests the socket waits at most this lifetime; a timeout
				// there is the quiet exit at the top of the loop.
				if (persistentCon)
					socket.setSoTimeout(_persistentConnectionLifetime);

				if (!persistentCon)
					break;

			}// End of while

		}// End of main try
		catch (Throwable e)
		{
			// Walks to the deepest cause so the log shows the root message, or its class name when
			// it has no message.
			Throwable cause = e;
			cHelper.closeConnection();

			while (cause.getCause() != null)
			{
				cause = cause.getCause();
			}

			message = (cause.getMessage() != null) ? cause.getMessage() : cause.getClass()
				.getName();
			message = "Connection closed with exception: " + message + " (after "
				+ (System.currentTimeMillis() - start) + " ms.)";
			log(message, serviceName, command, requester);
			cause.printStackTrace();
		}

	}// End of handleConnection method


	/**
	 * Zero is accepted and means no timeout to Socket.setSoTimeout; the value applies to later
	 * connections and later timeout resets.
	 */
	public void setRequestReadTimeout(int requestReadTimeout)
	{
		if (requestReadTimeout >= 0)
			_requestReadTimeout = requestReadTimeout;
		else
			throw new IllegalArgumentException("timeout < 0");

	}// setRequestReadTimeout


	public int getRequestReadTimeout()
	{
		return _requestReadTimeout;
	}


	/**
	 * Zero is accepted here too and means an idle kept-open connection waits without limit.
	 */
	public void setPersistentConnectionLifetime(int persistentConnectionLifetime)
	{
		if (persistentConnectionLifetime >= 0)
			_persistentConnectionLifetime = persistentConnectionLifetime;
		else
			throw new IllegalArgumentException("lifetime < 0");

	}// setPersistentConnectionLifetime


	public int getPersistentConnectionLifetime()
	{
		return _persistentConnectionLifetime;
	}


	/**
	 * Writes lines like "[date] requester message to service: X, command: Y", leaving out the
	 * service and command parts when they are null.
	 */
	private void log(String message, String serviceName, String comand, String callingHostInfo)
	{
		try
		{
			// A new formatter per call means connection threads never share one SimpleDateFormat
			// instance.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			buffer.append(simpleDateFormat.format(new Date()));
			buffer.append("] ");
			buffer.append(callingHostInfo).append(" ");
			buffer.append(message);

			if (serviceName != null)
				buffer.append(" to service: ").append(serviceName);

			if (comand != null)
				buffer.append(", command: ").append(comand);

			System.out.println(buffer);
		}
		catch (Throwable t)
		{
			// Logging failures are only printed, so they cannot abort the connection being
			// handled.
			t.printStackTrace();
		}

	}// End of log method


	private void log(String message, String callingHostInfo)
	{
		log(message, null, null, callingHostInfo);

	}// End of log method


	/**
	 * Defaults are 30 seconds for reading a request and 10 seconds for an idle kept-open
	 * connection.
	 */
	private int _requestReadTimeout = 30000; // milliseconds
	private int _persistentConnectionLifetime = 10000; // milliseconds
	private ServiceManager _serviceManager;


}// End of ConnManager Class
