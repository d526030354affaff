/*
 * Runs NamedTask objects on daemon worker threads, starting a new PoolWorker for each submission
 * until maxWorkers exist and queuing later tasks in a list that idle workers pull from. Each
 * worker runs its first task and then keeps calling dequeue, which waits on queueLock while the
 * queue is empty, and the worker exits when dequeue returns null. state is 0 before any worker
 * runs, 1 once one does, and 2 after shutdown, which clears the queue, wakes waiting workers and
 * waits for each thread to end. In blocking mode a fair semaphore, released whenever a worker asks
 * for work, lets a queued hand-off happen only when a worker is ready.
 */
package ZenteVan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A basic thread pool.
 */
public class TaskPool
{
  private int maxWorkers;
  /**
   * Incremented for each started worker and never decremented here, so once maxWorkers workers
   * have been created every later submission goes to the queue.
   */
  private volatile int workerCount;
  /**
   * Any value above 1 makes submit and enqueue drop tasks and makes running workers stop between
   * tasks.
   */
  private volatile int state;
  private boolean blocking;
  /**
   * Guarded by queueLock; set once by shutdown and read by dequeue to hand workers a null task.
   */
  private boolean shutdown;
  private List<PoolWorker> workers;
  private List<NamedTask> queue;
  private Object queueLock = new Object();
  private Object workersLock = new Object();
  private PoolListener listener;
  private Semaphore semaphore;

  public TaskPool(PoolListener listener, int maxWorkers)
  {
    super();
    this.listener = listener;
    this.maxWorkers = maxWorkers;
    this.workerCount = 0;
    this.state = 0;
    this.workers = new ArrayList<PoolWorker>();
    this.queue = new ArrayList<NamedTask>();
    // Starts with no permits and is fair, so blocked submitters get permits in arrival order; each
    // dequeue in blocking mode adds one permit.
    this.semaphore = new Semaphore(0, true);
  }

  /**
   * If set blocking, submitting a task waits until a worker is ready to
   * take it from the queue.
   */
  public void setBlocking(boolean blocking)
  {
    this.blocking = blocking;
  }

  public void submit(NamedTask task)
  {
    PoolWorker worker = null;
    // A new worker takes the task directly, so the queue is used only once the worker limit is
    // reached.
    if (workerCount < maxWorkers && state <= 1)
    {
      worker = startWorker(task);
    }
    // After shutdown neither branch runs and the task is dropped without notice.
    if (worker == null && state <= 1)
    {
      enqueue(task);
      if (isLogging())
      {
        logMessage("add {0}", task.getName());
      }
    }
  }

  public void shutdown()
  {
    if (isLogging())
    {
      logMessage("begin shutdown", "");
    }
    // Checking and setting shutdown under queueLock makes a second call return early; notifyAll
    // wakes every worker blocked in dequeue so it sees shutdown and returns null.
    synchronized (queueLock)
    {
      if (shutdown)
      {
        return;
      }
      state = 2;
      shutdown = true;
      queue.clear();
      queueLock.notifyAll();
    }
    // Each stop can wait up to ten seconds for its thread, so shutdown may block that long per
    // worker.
    synchronized (workersLock)
    {
      for (PoolWorker worker : workers)
      {
        worker.stop();
      }
      workers.clear();
    }
    if (isLogging())
    {
      logMessage("end shutdown", "");
    }
  }

  /**
   * Always true, so every logging branch runs; output still depends on a listener being set.
   */
  boolean isLogging()
  {
    return true;
  }

  private PoolListener getListener()
  {
    return listener;
  }

  private void enqueue(NamedTask task)
  {
    if (blocking)
    {
      // Retries in 200 ms slices until a permit is taken and the queue is empty, rechecking state
      // each round so shutdown ends the wait.
      while (state <= 1)
      {
        boolean acquired = false;
        try
        {
          acquired = semaphore.tryAcquire(200, TimeUnit.MILLISECONDS);
        }
        catch (Exception e)
        {
          LogScope.logException(e);
        }

        if (!acquired || state > 1)
        {
          continue;
        }
        synchronized (queueLock)
        {
          if (state > 1)
          {
            break;
          }

          // A task is still waiting, so this permit is used up and the loop waits for the next
          // worker request; blocking submissions thus queue at most one task at a time.
          if (queue.size() > 0)
          {
            continue;
          }

          queue.add(task);
          Monitor.notifyOne(queueLock);
          return;
        }
      }
    }
    else
    {
      // state is checked again inside the lock because shutdown may set it between the two checks.
      if (state > 1)
      {
        return;
      }
      synchronized (queueLock)
      {
        if (state > 1)
        {
          return;
        }
        queue.add(task);
        Monitor.notifyOne(queueLock);
      }
    }
  }

  private NamedTask dequeue(PoolWorker worker)
  {
    // Returns the oldest queued task, or null once shutdown is set, which ends the calling
    // worker's loop.
    synchronized (queueLock)
    {
      if (shutdown)
      {
        return null;
      }

      if (blocking)
      {
        // One permit per request for work; a blocking enqueue waits for these.
        semaphore.release();
      }

      while (queue.size() <= 0 && !shutdown)
      {
        if (isLogging())
        {
          logMessage("[{0}] {1}", worker.getName(), " <wait> ");
        }
        // waitOn swallows InterruptedException, so the loop rechecks its condition after
        // interrupts as well as notifications.
        Monitor.waitOn(queueLock);
      }

      if (queue.size() <= 0)
      {
        return null;
      }
      NamedTask task = queue.get(0);
      queue.remove(task);
      if (isLogging())
      {
        logMessage("[{0}] {1}", worker.getName(), " <get> ");
      }
      return task;
    }
  }

  private PoolWorker startWorker(NamedTask task)
  {
    PoolWorker result = null;
    synchronized (workersLock)
    {
      // The worker is registered and counted under workersLock before its thread starts, so
      // shutdown's stop loop sees it.
      result = TaskPool.this.new PoolWorker(this, task);
      Thread thread = ThreadSupport.factory.create(result);
      // Daemon threads do not keep the JVM running if shutdown is never called.
      thread.setDaemon(true);
      result.setThread(thread);
      workers.add(result);
      workerCount++;
      result.start();
      if (isLogging())
      {
        logMessage("add worker {0} with {1}", result.getName(), task.getName());
      }
    }
    return result;
  }

  /**
   * Fills {0} and {1} placeholders through StringUtil.format; nothing is logged without a
   * listener.
   */
  private void logMessage(String message, String arg1)
  {
    if (listener != null)
    {
      listener.log(StringUtil.format(message, new String[]{arg1}));
    }
  }

  private void logMessage(String message, String arg1, String arg2)
  {
    if (listener != null)
    {
      listener.log(StringUtil.format(message, new String[]{arg1, arg2}));
    }
  }

  /**
   * Wrappers for Object.notify and Object.wait; callers must hold the monitor's lock, or
   * IllegalMonitorStateException is thrown.
   */
  static class Monitor
  {
    public static void notifyOne(Object monitor)
    {
      monitor.notify();
    }

    public static void waitOn(Object monitor)
    {
      try
      {
        monitor.wait();
      }
      catch (InterruptedException e)
      {
        // The interrupt is logged and swallowed, and the thread's interrupted status stays
        // cleared.
        LogScope.logException(e);
      }
    }
  };

  /**
   * One pool thread: it runs its initial task and then takes tasks from the pool until dequeue
   * returns null or state becomes 2.
   */
  class PoolWorker implements TaskWorker, Runnable
  {
    private NamedTask task;
    private TaskPool pool;
    private PoolListener listener;
    private Thread thread;
    private String name;
    private boolean logging;
    private Object runLock = new Object();

    public PoolWorker(TaskPool pool, NamedTask task)
    {
      super();
      this.pool = pool;
      this.task = task;
      listener = this.pool.getListener();
      logging = this.pool.isLogging();
    }

    /**
     * setThread must be called first, since start uses thread; the listener hears of creation
     * before the thread starts.
     */
    public void start()
    {
      notifyStart();
      thread.start();
    }

    public void setThread(Thread thread)
    {
      this.thread = thread;
      // The name includes the thread id, for example "[Worker - 12]".
      this.name = "[Worker - " + this.thread.getId() + "]";
    }

    public String getName()
    {
      return name;
    }

    @Override
    public void run()
    {
      final LogScope logger = LogScope.open();
      Throwable error = null;
      try
      {
        pool.state = 1;
        notifyRunning();
        while (task != null && pool.state != 2)
        {
          if (logging)
          {
            pool.logMessage("{0} <begin> {1}", name, task.getName());
          }
          try
          {
            execute(this, task);
            if (logging)
            {
              pool.logMessage("{0} <end> {1}", name, task.getName());
            }
            task = pool.dequeue(this);
          }
          catch (ThreadDeath ignore)
          {
            continue;
          }
        }
        notifyStop();
        if (logging)
        {
          pool.logMessage("{0} <exit>", name);
        }
      }
      catch (Throwable e) {
        // The log scope is closed on every exit; if the body threw, a failure in close is attached
        // as suppressed instead of hiding the original error.
        error = e;
        throw e;
      } finally {
        if (logger != null) {
          if (error != null) {
            try {
              logger.close();
            } catch (Throwable t) {
              error.addSuppressed(t);
            }
          } else {
            logger.close();
          }
        }
      }
    }

    /**
     * Checks isAlive with StringUtil.waitOn(lock, 20) between checks for up to 10000 ms, then
     * interrupts the thread; exceptions are ignored so shutdown can go on to the next worker.
     */
    public void stop()
    {
      try
      {
        Object lock = new Object();
        boolean alive = thread.isAlive();
        long deadline = System.currentTimeMillis() + 10000;
        while (alive)
        {
          if (System.currentTimeMillis() > deadline)
          {
            thread.interrupt();
            break;
          }
          StringUtil.waitOn(lock, 20);
          alive = thread.isAlive();
        }
        if (pool.isLogging())
        {
          pool.logMessage("[{0}] interrupt", name);
        }
      }
      catch (ThreadDeath ignore)
      {
      }
      catch (Exception ignore)
      {
      }
    }

    private void execute(TaskWorker worker, NamedTask task)
    {
      // runLock serializes task runs on this worker. The end notification fires in finally, even
      // after a failure or ThreadDeath. Exceptions go to taskFailed as they are, other Throwables
      // are wrapped by ErrorBuilder.wrap with ErrorCategory.CORE, and ThreadDeath is not reported
      // as a failure.
      synchronized (runLock)
      {
        notifyTaskBegin(task);
        try
        {
          if (pool.isLogging())
          {
            pool.logMessage("{0} <exe> {1}", name, this.task.getName());
          }
          task.run(this);
        }
        catch (ThreadDeath ignore)
        {
          return;
        }
        catch (Exception e)
        {
          notifyTaskError(task, e);
        }
        catch (Throwable e)
        {
          notifyTaskError(task, ErrorBuilder.wrap(e, ErrorCategory.CORE));
        }
        finally
        {
          notifyTaskEnd(task);
        }
      }
    }

    private void notifyStart()
    {
      // Each notify method does nothing when the pool has no listener.
      if (listener != null)
      {
        listener.workerCreated(this);
      }
    }

    private void notifyRunning()
    {
      if (listener != null)
      {
        listener.workerStarted(this);
      }
    }

    private void notifyStop()
    {
      if (listener != null)
      {
        listener.workerStopped(this);
      }
    }

    private void notifyTaskBegin(NamedTask task)
    {
      if (listener != null)
      {
        listener.taskStarted(this, task);
      }
    }

    private void notifyTaskEnd(NamedTask task)
    {
      if (listener != null)
      {
        listener.taskFinished(this, task);
      }
    }

    private void notifyTaskError(NamedTask task, Exception e)
    {
      if (listener != null)
      {
        listener.taskFailed(this, task, e);
      }
    }
  }
}
