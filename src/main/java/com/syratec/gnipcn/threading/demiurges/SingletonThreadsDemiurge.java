package com.syratec.gnipcn.threading.demiurges;

import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.exceptions.SingletonObjectException;
import com.syratec.gnipcn.threading.custom.Threadable;

import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Holds one executor for periodic tasks and one for one-time tasks, each paired with a map from
 * task identifier to its handle. Executors and maps are static and start null, so
 * periodicTasksThreadsExecutorReStart and occasionalTasksThreadsExecutorReStart must run before
 * any scheduling, executing, cancelling or listing method.
 */
public class SingletonThreadsDemiurge {
	
  // The name of the class to be used on any ResultBean, SingletonObjectException, etc. when the error
  // comes from this class.
  private static final String className = SingletonThreadsDemiurge.class.getSimpleName();
  
  private final Logger logger =  Logger.getLogger(SingletonThreadsDemiurge.class);
  private static String logLineHeader =  className + "#";
  
  /**
   * If we want the threads to be daemonic. We mean the threads to periodically 
   * (and programmatically new scheduled) 'run'
   */
  private final boolean daemonicThreads4PeriodicTasks = true;  
  
  
  /**
   * If we want the threads to be daemonic. We mean the threads to be executed just once (maybe 
   * programmatically new 'runnable' tasks can be added)
   */
  private final boolean daemonicThreads4OneTimeTasks = true;

  /**
   * The usual locks to deal with concurrency
   */
  private final Object threadablesExecuteLock = new Object();
  private final Object threadablesSubmitLock = new Object();
  
  /**
   * The ScheduledThreadPoolExecutor used to run the tasks periodically.
   */
  private static ScheduledThreadPoolExecutor periodicTasksThreadsExecutor = null; 
 
  /**
   * The ThreadPoolExecutor used to run the tasks that only needs to be executed once.
   */
  private static ThreadPoolExecutor occasionalTasksThreadsExecutor = null;

  /**
   * One future per identifier. An entry leaves only through deScheduleTask or a shutdown, so it
   * stays even after the task stops on its own.
   */
  private static ConcurrentHashMap<String, ScheduledFuture<?>> scheduledTasksMap = null;
  /**
   * Entries leave only through cancelTask or a shutdown. An identifier therefore stays taken after
   * its task finishes, and it cannot be executed or submitted again until then.
   */
  private static ConcurrentHashMap<String, Threadable> oneTimeTasksMap = null;
  
  
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  // Methods to perform different initializations and others:
  
  /**
   * Clears the map of scheduled tasks, shuts down the ScheduledThreadPoolExecutor (responsible for 
   * executing the periodic tasks) with shutdownNow() and waits for it to terminate. New tasks scheduled 
   * will not be executed. Once terminated, the executor is set to null.
   * 
   * If we called this method we will want to recreate the threads executor, so we call '<b>periodicTasksThreadsExecutorReStart</b>'.
   * 
   * @throws SingletonObjectException
   */
  public void periodicTasksThreadsExecutorShutdown() throws SingletonObjectException {

    // Clearing before dropping the reference also empties the map for any caller still holding the
    // old instance.
    if (scheduledTasksMap != null) {
      scheduledTasksMap.clear();
    }
    
    scheduledTasksMap = null;
    
    // Only a running executor is stopped and set to null; one already shut down keeps its
    // reference.
    if (periodicTasksThreadsExecutor != null && !periodicTasksThreadsExecutor.isShutdown() && !periodicTasksThreadsExecutor.isTerminated()) {
      periodicTasksThreadsExecutor.shutdownNow();

      // shutdownNow interrupts running tasks. A task that ignores interruption keeps this loop
      // polling in 100 ms steps until the task returns.
      while (!periodicTasksThreadsExecutor.isTerminated()) {
        try {
          periodicTasksThreadsExecutor.awaitTermination(100L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          throw new SingletonObjectException(
            "There was an InterruptedException when we tried to make the executor service to wait for the"
                + "termination of all the active tasks after we ordered a shutdownNow(). The exception message was: "
                + e.getMessage(), className, "periodicTasksThreadsExecutorShutdown");
        }
      }
      periodicTasksThreadsExecutor = null;
    }
  }
  
  
  /**
   * Clears the map of one-time tasks, shuts down the ThreadPoolExecutor (responsible for executing tasks 
   * occasionally) with shutdownNow() and waits for it to terminate. New tasks will not be executed. 
   * Once terminated, the executor is set to null.
   * 
   * If we called this method we will want to recreate the threads executor, so we call '<b>occasionalTasksThreadsExecutorReStart</b>'.
   * 
   * @throws SingletonObjectException
   */
  public void occasionalTasksThreadsExecutorShutdown() throws SingletonObjectException {

    if (oneTimeTasksMap != null) {
      oneTimeTasksMap.clear();
    }
    
    oneTimeTasksMap = null;
    
    if (occasionalTasksThreadsExecutor != null && !occasionalTasksThreadsExecutor.isShutdown() && !occasionalTasksThreadsExecutor.isTerminated()){
      occasionalTasksThreadsExecutor.shutdownNow();

      while (!occasionalTasksThreadsExecutor.isTerminated()) {
        try {
          occasionalTasksThreadsExecutor.awaitTermination(100L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          throw new SingletonObjectException(
              "There was an InterruptedException when we tried to make the executor service to wait for the"
                     + "termination of all the active tasks after we ordered a shutdownNow(). The exception message was: "
                  + e.getMessage(), className, "occasionalTasksThreadsExecutorShutdown");
        }
      }
      occasionalTasksThreadsExecutor = null;
    }
  }

  
  /**
   * Initializes the 'scheduledTasksMap' map and the 'periodicTasksThreadsExecutor' executor
   * 
   * @throws SingletonObjectException
   */
  public void periodicTasksThreadsExecutorReStart() throws SingletonObjectException {
    
    String method = "periodicTasksThreadsExecutorReStart";
    
    SingletonDataCache generalProperties = SingletonDataCache.getUniqueInstance();
    
    try {
      // Shutting down first cancels every old task and discards its map, so a restart never leaves
      // earlier schedules running. The error is rethrown under this method's name.
      periodicTasksThreadsExecutorShutdown();
    } catch (SingletonObjectException e) {
      throw new SingletonObjectException(e.getMessage(), className, method);
    }

    scheduledTasksMap = new ConcurrentHashMap<String, ScheduledFuture<?>>();
    
    // The cast holds because newScheduledThreadPool returns a ScheduledThreadPoolExecutor. The
    // pool size is read from SingletonDataCache once, at restart time.
    periodicTasksThreadsExecutor = (ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(
        generalProperties.getPeriodicTasksExecutorPoolSize(), new ThreadFactory() {
          
          /**
           * Creating the ThreadFactory that will provide the daemon threads to our
           * executor service.
           */
          @Override
          public Thread newThread(Runnable r) {
            // The default factory keeps its usual thread naming and priority, and only the daemon
            // flag changes. Daemon threads never keep the JVM alive on their own.
            Thread t = Executors.defaultThreadFactory().newThread(r);
            t.setDaemon(daemonicThreads4PeriodicTasks);
            return t;
          }
        });
    
    // We don't want periodic tasks to continue their executions once the
    // executor itself is shutdown.
    periodicTasksThreadsExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);

    // We don't want to execute the delayed tasks still waiting for execution once the executor is shutdown
    periodicTasksThreadsExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

    // Cancelled futures leave the work queue at once instead of waiting out their delay.
    // De-scheduling a long-period task therefore frees its queue slot immediately.
    periodicTasksThreadsExecutor.setRemoveOnCancelPolicy(true);

    // The pool of threads is going to get initialized with 'CORE_POOL_SIZE' threads
    periodicTasksThreadsExecutor.prestartAllCoreThreads();
    
    logger.info(logLineHeader + method + ": the threads executor to periodically run tasks is ready and waiting.");
  }
  
  
  /**
   * Initializes the 'oneTimeTasksMap' map and the 'occasionalTasksThreadsExecutor' executor
   * 
   * @throws SingletonObjectException
   */
  public void occasionalTasksThreadsExecutorReStart() throws SingletonObjectException {
    
    String method = "occasionalTasksThreadsExecutorReStart";
    
    SingletonDataCache generalProperties = SingletonDataCache.getUniqueInstance();
    
    try {
      occasionalTasksThreadsExecutorShutdown();
    } catch (SingletonObjectException e) {
      throw new SingletonObjectException(e.getMessage(), className, method);
    }
    
    oneTimeTasksMap = new ConcurrentHashMap<String, Threadable>();
    
    // The cast holds because newCachedThreadPool returns a ThreadPoolExecutor with a
    // SynchronousQueue, which never queues. Once the maximum pool size is busy, execute and submit
    // throw RejectedExecutionException.
    occasionalTasksThreadsExecutor = (ThreadPoolExecutor) Executors.newCachedThreadPool(new ThreadFactory() {
      
      /**
       * Creating the ThreadFactory that will provide the daemon threads to our
       * executor service.
       */
      @Override
      public Thread newThread(Runnable r) {
        Thread t = Executors.defaultThreadFactory().newThread(r);
        t.setDaemon(daemonicThreads4OneTimeTasks);
        return t;
      }
    });
    
    // Core size is set before the maximum. The cached pool starts with a maximum of
    // Integer.MAX_VALUE, and setMaximumPoolSize rejects any value below the current core size, so
    // the configured maximum must be at least the configured core size.
    occasionalTasksThreadsExecutor.setCorePoolSize(generalProperties.getOccasionalTasksExecutorCorePoolSize());
    occasionalTasksThreadsExecutor.setMaximumPoolSize(generalProperties.getOccasionalTasksExecutorMaximumPoolSize());

    // The pool of threads is going to get initialized with 'CORE_POOL_SIZE' threads
    occasionalTasksThreadsExecutor.prestartAllCoreThreads();
 
    // We don't use to allow "idle timeout" for the 'core' threads
    occasionalTasksThreadsExecutor.allowCoreThreadTimeOut(false);
    
    logger.info(logLineHeader + method + ": the threads executor to run occasional one-time tasks is ready and waiting.");
  }
  
  
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  
  
  /**
   * Creates and executes a periodic action that becomes enabled first after the given 
   * initial delay, and subsequently with the given period; that is executions will commence
   * after initialDelay then initialDelay+period, then initialDelay + 2 * period, and so on.
   * 
   * If any execution of this task takes longer than its period, then subsequent executions
   * may start late, but will not concurrently execute.
   */
  public synchronized boolean scheduleAtFixedRate(String taskIdentifier, Runnable taskToSchedule,  
      long initialDelayMillis, long fixedRateMillis) {
    
    String method = "scheduleAtFixedRate";
    
    ScheduledFuture<?> scheduledFuture = null;
    
    // The whole method is synchronized, so this check and the put cannot interleave with another
    // scheduleAtFixedRate call. A rate of zero or less makes the executor throw
    // IllegalArgumentException. Example: delay 1000 and rate 5000 give runs at 1 s, 6 s and 11 s.
    // If a run throws, later runs are suppressed, but the identifier stays in the map.
    if (!scheduledTasksMap.containsKey(taskIdentifier)) {
      scheduledFuture = periodicTasksThreadsExecutor.scheduleAtFixedRate(taskToSchedule,  
          initialDelayMillis, fixedRateMillis, TimeUnit.MILLISECONDS);
      scheduledTasksMap.put(taskIdentifier, scheduledFuture);
      logger.info(logLineHeader + method + ": the task '" + taskIdentifier + "' was just scheduled.");
      return true;
    } else {
      logger.warn(logLineHeader + method + 
          ": there was already a scheduled task linked to the identifier passed [" + taskIdentifier + "].");
      return false;
    }
  }
  
  
  /**
   * This method, in turn, invokes the  'cancel(mayInterruptIfRunning)' over the given task
   * in order to interrupt it in case this is still running (and the parameter is true). Therefore
   * this method should only be used with caution and the caller of this method must be 100% aware
   * of the consequences of interrupting a thread.
   * 
   * @param taskIdentifier
   * @param mayInterruptIfRunning
   * 
   * @return A boolean with the final status after the call to cancel()
   */
  public boolean deScheduleTask(String taskIdentifier, boolean mayInterruptIfRunning) {
    
    String method = "deScheduleTask";
    
    ScheduledFuture<?> scheduledFuture = null;
    // We remove the Future linked to the identifier from the map so that we can cancel it
    // and consequently stop it.
    scheduledFuture = scheduledTasksMap.remove(taskIdentifier);
    // Removing before cancelling means a second call for the same identifier finds nothing and
    // returns false.
    if (scheduledFuture == null) {
      logger.info(logLineHeader + method + 
          ": we couldn't find any scheduled task associated with this identifier: " + taskIdentifier 
          + " .It might be that the task was already cancelled.");
      return false;
    } else {
      // cancel has no effect on a future that is already done, for example after a run threw. In
      // that case false is returned even though the identifier was removed.
      scheduledFuture.cancel(mayInterruptIfRunning);
      if (scheduledFuture.isCancelled()) {
        logger.info(logLineHeader + method + ": the task '" + taskIdentifier + "' was de-scheduled.");
      }
    }
    return scheduledFuture.isCancelled();
  }
  
  
  /**
   * Executes a one-time task, but in this case the Runnable must have an accompanying identifier.
   * 
   * @param taskIdentifier
   * @param taskToExecute
   * @return
   */
  public boolean executeTask (String taskIdentifier, Runnable taskToExecute) {
    
    String method = "executeTask";
    
    logger.info(logLineHeader + method + ": going to execute the Runnable: " + taskIdentifier);
    
    synchronized (threadablesExecuteLock) {
      // The Runnable must also implement Threadable, or the cast throws ClassCastException before
      // anything is stored. If execute rejects the task, the identifier remains registered.
      Threadable previous = oneTimeTasksMap.putIfAbsent(taskIdentifier, (Threadable) taskToExecute);
      if (previous == null) {
        occasionalTasksThreadsExecutor.execute(taskToExecute);
        return true;
      } else {
        logger.warn(logLineHeader + method + ": there was already a task associated with this identifier ("
            + taskIdentifier + "). We will not execute it.");
        return false;
      }
    }
  }
  
  
  /**
   * Submitted to execute a one-time task, but in this case the Callable must have an accompanying identifier.
   * 
   * @param taskIdentifier
   * @param taskToSubmit
   * @return
   */
  public Future<?> submitTask (String taskIdentifier, Callable<?> taskToSubmit) {
    
    String method = "submitTask";
    
    logger.info(logLineHeader + method + ": going to submit the Callable: " + taskIdentifier);
    
    synchronized (threadablesSubmitLock) {
      // This uses a different lock from executeTask, so the two can run together; they rely on
      // putIfAbsent being atomic for a shared identifier. A null return means the identifier was
      // already taken.
      Threadable previous = oneTimeTasksMap.putIfAbsent(taskIdentifier, (Threadable) taskToSubmit);
      if (previous == null) {
        return occasionalTasksThreadsExecutor.submit(taskToSubmit);
      } else {
        logger.warn(logLineHeader + method + ": there was already a task associated with this identifier ("
            + taskIdentifier + "). We will not submit it.");
        return null;
      }
    }
  }
  
  
  /**
   * Removes the task from the one-time tasks map and calls its 'stopExecution(true)', declared in the
   * Threadable interface. So each one of the implementing classes learns how to cancel itself.
   * 
   * In this method we don't call Future.cancel(boolean mayInterruptIfRunning) but rather we offer  
   * our Threadable the graceful shutdown option.
   * 
   * @param taskIdentifier
   * @return
   */
  public boolean cancelTask (String taskIdentifier) {
    
    logger.info(logLineHeader + "cancelTask: going to cancel the Task: " + taskIdentifier);
    
    // Both locks are taken, always in this order. Any other code that nests them must use the same
    // order to avoid deadlock.
    synchronized (threadablesExecuteLock) {
      synchronized (threadablesSubmitLock) {
        Threadable task = oneTimeTasksMap.remove(taskIdentifier);
        if (task != null) {
          // This only asks the task to stop itself. The executor thread is not interrupted, so a
          // task that ignores the request keeps running.
          task.stopExecution(true);
          return true;
        } else {
          return false;
        }                          
      }
    }
  }
  
  
  // Methods to output all the keys corresponding to the scheduled tasks and to the one-time tasks
  
  public Enumeration<String> allScheduledTasks() {
    // The enumeration is weakly consistent: it never throws on concurrent change and may or may
    // not show tasks added meanwhile.
    return scheduledTasksMap.keys();
  }
  
  public Enumeration<String> allOneTimeTasks() {
    return oneTimeTasksMap.keys();
  }
  

  
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  // Methods to create the singleton instance:
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  /* ---------------------------------- ---------------------------------- ---------------------------------- */
  
  private SingletonThreadsDemiurge() {
  }
  /**
   * The holder class is loaded on the first getUniqueInstance call, and class initialization makes
   * that creation thread-safe without explicit locking.
   */
  private static class SingletonThreadsDemiurgeHolder { 
    public static final SingletonThreadsDemiurge UNIQUE_INSTANCE = new SingletonThreadsDemiurge();
  }
  
  public static SingletonThreadsDemiurge getUniqueInstance() {
    return SingletonThreadsDemiurgeHolder.UNIQUE_INSTANCE;
  }
  
  
}
