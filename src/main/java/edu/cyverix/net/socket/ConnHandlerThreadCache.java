package edu.cyverix.net.socket;

import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hands each accepted socket to a pool of at most _threadLimit worker threads, each of which calls
 * the wrapped handler. The handoff is a single slot, _newConn, guarded by this object's monitor.
 */
public class ConnHandlerThreadCache
    implements GenericTCPServer.ConnHandler
{
    public ConnHandlerThreadCache(GenericTCPServer.ConnHandler ch)
    {
        if (ch == null) throw new NullPointerException("ch");
        _connHandler = ch;
        _threadLimit = 10;
        _threadCount = 0;
        _availableThreadCount = 0;
    }
    
    /**
     * Set the limit for the maximum number of threads in the cache.
     * @param limit The maximum number of threads in the cache.
     */
    public void setThreadLimit(int limit)
    {
        // Lowering the limit never stops threads already started; it only prevents new ones from
        // being spawned.
        if (limit <= 0) throw new IllegalArgumentException("limit must be > 0");
        
        _threadLimit = limit;
    }
    
    /**
     * Get the maximum number of threads in the cache.
     * @return The maximum number of threads in the cache.
     */
    public int getThreadLimit()
    {
        return _threadLimit;
    }
    
    public synchronized void handleConnection(Socket s)
    {
        if (_debug)
            printStats();
        
        // A thread is spawned when none exist yet, or when all are busy and the limit is not
        // reached. Otherwise the caller waits for a running worker to take the socket.
        if (_threadCount == 0 ||
            (_availableThreadCount == 0 && _threadCount < _threadLimit))
        {
            // There is no available thread, so spawn a new one.
            spawnThread();
        }
        
        // Block until a thread is available to take the connection.
        while (_newConn != null) {
            // Interrupts are ignored and the wait repeats until the slot is empty.
            try { wait(); } catch (InterruptedException ex) {}
        }
        
        // The slot is filled only after the previous socket was taken, so no socket is
        // overwritten.
        _newConn = s;
        notifyAll();
    }
    
    protected synchronized Socket getConnection()
    {
        // The thread counts as idle while it waits, and the count drops once it takes a socket.
        _availableThreadCount++;
        
        // Wait for something to handle.
        while (_newConn == null) {
            try { wait(); } catch (InterruptedException ex) {}
        }
        
        Socket s = _newConn;
        _availableThreadCount--;
        _newConn = null;
        // Wakes a handleConnection call waiting for the slot to empty.
        notifyAll();
        return s;
    }
    
    private synchronized void spawnThread()
    {
        new HandlerThread(this).start();
        _threadCount++;
    }
    
    private void printStats()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(DATE_FORMATTER.format(new Date()));
        sb.append("] ");
        
        sb.append("ConnHandlerThreadCache ");
        sb.append("limit = " + _threadLimit).append(", ");
        sb.append("count = " + _threadCount).append(", ");
        sb.append("busy = " + (_threadCount - _availableThreadCount)).append(", ");
        sb.append("idle = " + _availableThreadCount);
        
        System.out.println(sb.toString());
    }
    
    private class HandlerThread
        extends Thread
    {
        public HandlerThread(ConnHandlerThreadCache chtc)
        {
            // Thread names run ConnHandler-0, ConnHandler-1, and so on.
            super("ConnHandler-" + _threadNum++);
            setPriority(NORM_PRIORITY + 1);
            _chtc = chtc;
        }
        
        public void run()
        {
            // Workers never exit. A failing handler is logged, and the thread goes back to
            // waiting.
            while (true) {
                Socket s = _chtc.getConnection();
                
                try {
                    // Handle the connection.
                    _chtc._connHandler.handleConnection(s);
                } catch (Throwable t) {
                    // Catch everything.
                    System.out.println("Error handling the connection.");
                    t.printStackTrace();
                    System.out.println("The thread will continue running.");
                }
            }
        }
        
        private ConnHandlerThreadCache _chtc;
    }
    
    private static int _threadNum = 0;
    
    private GenericTCPServer.ConnHandler _connHandler;
    private int _threadLimit;
    private int _threadCount;
    private int _availableThreadCount;
    private Socket _newConn;
    
    // Enable or disable debugging output
    // False by default, but can be turned on by setting the VM property
    // or by changing the value here.
    private static boolean _debug =
        Boolean.getBoolean("edu.cyverix.net.socket.ConnHandlerThreadCache.debug");
    
    // For debugging output
    private static final SimpleDateFormat DATE_FORMATTER =
        new SimpleDateFormat("dd/MMM/yyyy:HH:mm:ss");
}
