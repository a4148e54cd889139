/*
 * Listens on a TCP port and starts one thread for each accepted socket. Each thread deserializes
 * log4j logging events through a class allow-list and passes each one to the logger of the same
 * name if the event's level meets that logger's effective level. The constructor loads the
 * configuration and then loops on accept, so it never returns unless accepting fails.
 */
package nlk.synCollab.utils;

import java.io.BufferedInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Receives log events from remote clients over sockets and passes them to log4j.
 */
public class CollaborationLogServer {
	private static int _port = 7888;
	private static final String COLLABORATION_LOG_SERVER_CONFIGURATION_FILE = "collaborationlogserverconfig.txt";
	/**
	 * Only these classes may be deserialized; the trailing "!*" rejects every other class.
	 */
	private static final String LOGGING_EVENT_CLASSES =
		"org.apache.log4j.spi.LoggingEvent;org.apache.log4j.spi.LocationInfo;"
		+ "org.apache.log4j.spi.ThrowableInformation;java.util.Hashtable;"
		+ "java.lang.String;java.lang.Boolean;java.lang.Byte;java.lang.Character;java.lang.Short;"
		+ "java.lang.Integer;java.lang.Long;java.lang.Float;java.lang.Double;java.lang.Number;!*";
	
	public CollaborationLogServer() {
		PropertyConfigurator.configure(CollaborationLogServer.class.getResource(COLLABORATION_LOG_SERVER_CONFIGURATION_FILE));
		
		try {
			ServerSocket serverSocket = new ServerSocket(_port);
			
			while (true) {
				// a node is started for each connection
				Socket socket = serverSocket.accept();
				new Thread(() -> readEvents(socket, LogManager.getLoggerRepository())).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void readEvents(Socket socket, LoggerRepository hierarchy) {
		try (ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()))) {
			// The filter must be set before the first readObject, because ObjectInputStream
			// refuses a filter change after reading has begun.
			ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(LOGGING_EVENT_CLASSES));
			while (true) {
				LoggingEvent event = (LoggingEvent) ois.readObject();
				Logger remoteLogger = hierarchy.getLogger(event.getLoggerName());
				// Example: an INFO event is dropped when the named logger's effective level is
				// WARN.
				if (event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel())) {
					remoteLogger.callAppenders(event);
				}
			}
		} catch (Exception e) {
			// the connection ended or sent something other than a logging event
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	public static void main(String[] args) {
		if (args.length == 1) {
			// A non-numeric argument throws NumberFormatException and no server starts; any other
			// argument count keeps 7888.
			_port = Integer.parseInt(args[0]);
		}
		new CollaborationLogServer();
	}
}
