package us.quadenia.util;

import java.util.LinkedList;

/**
 * A thread pool implementation
 */
public class ThreadPool extends ThreadGroup {

  //## immutable instance attributes
  private final int _minSize;
  private final long _maxIdleTime;
  private final LinkedList _queue;
  private final boolean _isDaemon;

  //## mutable instance attributes
  private int _poolSize, _idleThreads, _maxSize, _threadId;
  private String _threadPoolName;

  private int _threadPriority;

  /**
   * Create a thread pool. Threads are started on demand when tasks are executed; up to <code>minSize</code>
   * threads are always started, and additional threads are started while no thread is idle, up to
   * <code>maxSize</code>. Threads created by this constructor never time out.<p>
   * This constructor will create non-daemon threads, this means the threads will keep the
   * JVM alive.
   *
   * @param minSize The minimum number of threads to remain in the pool.
   * @param maxSize The maximum number of threads to create.
   * @param strThreadPoolName - a name that will be given to created threads
   */
  public ThreadPool(String strThreadPoolName, int minSize, int maxSize) {
    this(strThreadPoolName, minSize, maxSize, 0, false);

  }

  /**
   * Create a thread pool. Threads are started on demand when tasks are executed; up to <code>minSize</code>
   * threads are always started, and additional threads are started while no thread is idle, up to
   * <code>maxSize</code>. Threads created by this constructor never time out.
   *
   * @param minSize The minimum number of threads to remain in the pool.
   * @param maxSize The maximum number of threads to create.
   * @param isDaemon - indicates if threads created should be daemon
   */
  public ThreadPool(String strThreadPoolName, int minSize, int maxSize, boolean isDaemon) {
    this(strThreadPoolName, minSize, maxSize, 0, isDaemon);
  }

  /**
   * Create a thread pool. Threads are started on demand when tasks are executed; up to <code>minSize</code>
   * threads are always started, and additional threads are started while no thread is idle, up to
   * <code>maxSize</code>. Idle threads above <code>minSize</code> die after <code>maxIdleTime</code>.<p>
   *
   * @param minSize The minimum number of threads to remain in the pool.
   * @param maxSize The maximum number of threads to create.
   * @param maxIdleTime A thread will wait this amount of time in milli seconds for a new task before dying. A value
   *                    of 0 will cause a thread to not timeout.
   * @param isDaemon - indicates if threads created should be daemon
   */
  public ThreadPool(String strThreadPoolName, int minSize, int maxSize, long maxIdleTime, boolean isDaemon) {
    // A negative idle time becomes 0, meaning no timeout, instead of failing the check below.
    this(strThreadPoolName, minSize, maxSize, maxIdleTime < 0 ? 0 : maxIdleTime, isDaemon, Thread.NORM_PRIORITY);
  }

  /**
   * Create a thread pool. Threads are started on demand when tasks are executed; up to <code>minSize</code>
   * threads are always started, and additional threads are started while no thread is idle, up to
   * <code>maxSize</code>. Idle threads above <code>minSize</code> die after <code>maxIdleTime</code>.<p>
   *
   * @param minSize The minimum number of threads to remain in the pool.
   * @param maxSize The maximum number of threads to create.
   * @param maxIdleTime A thread will wait this amount of time in milli seconds for a new task before dying. A value
   *                    of 0 will cause a thread to not timeout.
   * @param isDaemon - indicates if threads created should be daemon
   * @param priority - threads created will have that priority, clamped to [Thread.MIN_PRIORITY, Thread.MAX_PRIORITY]
   */
  public ThreadPool(String strThreadPoolName, int minSize, int maxSize, long maxIdleTime, boolean isDaemon, int priority) {
    // The group name gets a suffix from a class-wide counter, for example "io_0", then "io_1".
    super(strThreadPoolName + "_" + ThreadPool._threadGroupId++);
    if (minSize < 0) {
      throw new IllegalArgumentException("minSize must be greater or equal than 0");
    }
    if (maxSize < 1) {
      throw new IllegalArgumentException("maxSize must be greater than 0");
    }
    if (maxIdleTime < 0) {
      throw new IllegalArgumentException("maxIdleTime must be greater or equal than 0");
    }

    if (priority < Thread.MIN_PRIORITY) priority = Thread.MIN_PRIORITY;
    else if (priority > Thread.MAX_PRIORITY) priority = Thread.MAX_PRIORITY;

    _threadPoolName = strThreadPoolName;
    _minSize = minSize;
    // A maxSize below minSize is raised to it; for example, (5, 2) gives a max of 5.
    _maxSize = maxSize > minSize ? maxSize : minSize;
    _maxIdleTime = maxIdleTime;
    _poolSize = 0;
    _idleThreads = 0;
    _isDaemon = isDaemon;
    _queue = new LinkedList();
    _threadPriority = priority;
  }

  /**
   * Gets the number of pending tasks.
   *
   * @return The number of tasks currently waiting in the queue.
   */
  public int getPendingRequestCount() {
    int i = 0;
    synchronized (_queue) {
      i = _queue.size();
    }
    return i;
  }

  /**
   * Execute a new Runnable job.
   *
   * @param r A task Runnable object
   */
  public void execute(Runnable r) {
    synchronized (_queue) {
      // see if we need to start a worker thread
      if ((_poolSize < _minSize) || (_idleThreads == 0 && _poolSize < _maxSize)) {
        _poolSize++;
        startThread();
      }
      _queue.addLast(r);
      _queue.notify();
    }
  }

  /** Remove all pending task/runnables from
   * request queue. Enable running tasks/runnables
   * to complete normally.
   */
  public void clear() {
    synchronized (_queue) {
      _queue.clear();
    }
  }

  /**
   * Set the thread pool size.
   *
   * @param size the size of the thread pool. The size cannot be less than the min size specified in the
   *             constructor.
   */
  public void setSize(int size) {
    if (size < _minSize) {
      throw new IllegalArgumentException("size cannot be less than min size");
    }
    if (size == _maxSize) {
      return;
    }

    synchronized (_queue) {
      _maxSize = size;
    }
    // New threads may not be counted as idle yet when the lock is retaken, so growing can start
    // threads up to the new max. Shrinking only lowers the limit; surplus workers exit the next
    // time they wake or finish a task.
    while (true) {
      synchronized (_queue) {
        if (_idleThreads == 0 && _poolSize < _maxSize) {
          _poolSize++;
          startThread();
          _queue.notify();
        } else {
          break;
        }
      }
    }
  }

  /**
   * Gets the pool size.
   *
   * @return the current pool size
   */
  public int getSize() {
    int i = 0;
    synchronized (_queue) {
      i = _poolSize;
    }
    return i;
  }

  /**
   * Gets the min pool size.
   *
   * @return the current min pool size
   */
  public int getMinSize() {
    int i = 0;
    synchronized (_queue) {
      i = _minSize;
    }
    return i;
  }

  /**
   * Gets the max pool size.
   *
   * @return the current max pool size
   */
  public int getMaxSize() {
    int i = 0;
    synchronized (_queue) {
      i = _maxSize;
    }
    return i;
  }

  /**
   * Starts a new thread.
   */
  private void startThread() {
    WorkerThread t = new WorkerThread();
    t.setDaemon(_isDaemon);
    t.setPriority(_threadPriority);
    t.start();
  }

  /**
   * The worker thread used to execute the Runnables.
   */
  private class WorkerThread extends Thread {
    /**
     * constructor that uses ThreadGroup capacities
     */
    public WorkerThread() {
      super(ThreadPool.this, _threadPoolName + "-wThread-" + ThreadPool.this._threadId++);
    }

    public void run() {
      boolean kill = false;
      for (; ; ) {
        Runnable r = null;
        synchronized (_queue) {
          // A worker counts as idle for as long as it holds or waits on the queue.
          _idleThreads++;
          while (_queue.isEmpty()) {
            try {
              long now = System.currentTimeMillis();
              if (_maxIdleTime > 0) {
                _queue.wait(_maxIdleTime);
                // A worker dies only if the queue is still empty, the full idle time has passed,
                // and the pool is above minSize. An early wakeup just waits again.
                if (_queue.isEmpty() && System.currentTimeMillis() - now >= _maxIdleTime && _poolSize > _minSize) {
                  kill = true;
                  break;
                }
              } else {
                _queue.wait();
              }
              if (_poolSize > _maxSize) {
                kill = true;
                break;
              }
            } catch (InterruptedException ex) {
            }
          }
          _idleThreads--;
          // The pool size is lowered before exiting so execute can start replacements.
          if (kill || _poolSize > _maxSize) {
            _poolSize--;
            if (!_queue.isEmpty()) {
              _queue.notify();
            }
            return;
          }
          r = (Runnable)_queue.removeFirst();
        }
        // The task runs outside the lock so other workers can take tasks meanwhile. A
        // RuntimeException is printed and the worker keeps going.
        try {
          r.run();
        } catch (RuntimeException ex) {
          ex.printStackTrace();
        } catch (Error err) {
          synchronized (_queue) {
            _poolSize--;
          }
          throw err;
        }
      }
    }
  }


  private static int _threadGroupId = 0;
}
