package nlk.synCollab.utils;

import nlk.base.ObjectId;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.net.SocketAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Sends what a collaboration client or service does to the CollaborationLogServer of the
 * server (port 7888), as log4j events of the logger "collaboration.CLIENT" or
 * "collaboration.SERVER". Levels: 1 debug, 2 info, 3 warning, 4 error, 5 fatal. When no log
 * server listens, the events are dropped.
 */
public class CollaborationLogger
{
    public static final int LOG_SERVER_PORT = 7888;

    /**
     * @param hostName the address of the machine that logs
     * @param serverIPAddress the address of the log server
     * @param type "CLIENT" or "SERVER"
     */
    public CollaborationLogger(String hostName, String serverIPAddress, String type)
    {
        _hostName = hostName;
        _logger = Logger.getLogger("collaboration." + type);
        _appender = new SocketAppender(serverIPAddress, LOG_SERVER_PORT);
    }

    public void logMessage(ObjectId cmapResId, String methodName, String text, int level)
    {
        logMessage(cmapResId, methodName, text, null, level);
    }

    public synchronized void logMessage(ObjectId cmapResId, String methodName, String text,
                                        Throwable t, int level)
    {
        if (_closed)
            return;
        String message = _hostName + " " + cmapResId + " " + methodName + ": " + text;
        _appender.doAppend(new LoggingEvent(CollaborationLogger.class.getName(), _logger,
                                            LEVELS[Math.max(0, Math.min(level, 5))], message, t));
    }

    public void logMessageAndClose(ObjectId cmapResId, String methodName, String text, int level)
    {
        logMessage(cmapResId, methodName, text, level);
        close();
    }

    public synchronized void close()
    {
        _closed = true;
        _appender.close();
    }

    private static final Level[] LEVELS = { Level.DEBUG, Level.DEBUG, Level.INFO, Level.WARN,
                                            Level.ERROR, Level.FATAL };

    private String _hostName;
    private Logger _logger;
    private SocketAppender _appender;
    private boolean _closed = false;
}
