/*
 * Starts and supervises two scheduled pools, one repeatedly running the publish watcher and one
 * the consume watcher. Pool size, initial delay and period in milliseconds all come from the
 * PropertiesCache. A restart first shuts down the current pool of that kind, then builds a fresh
 * one. Each failure is raised as a CriticalObjectException built by COExceptionAccessor2, and
 * every layer re-wraps it with its own method tag. The constructor only logs such a failure, so
 * the object can end up with one or both pools missing.
 */
package org.braretro.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.braretro.exceptions.CriticalObjectException;
import org.braretro.kernel.ConnectionsTracker;
import org.braretro.kernel.ResourcesManager;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;

public final class ThreadsDemiurge {

	private static Logger logger = Logger.getLogger(ThreadsDemiurge.class);
	private static String className = ThreadsDemiurge.class.getSimpleName();
	private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";

	private PropertiesCache propertiesCache = null;
	private ResourcesManager resourcesManager = null;
	private ConnectionsTracker connsTracker = null;
	private ScheduledThreadPoolExecutor publishConnectionsThreadExecutor = null;
	private ScheduledThreadPoolExecutor consumeConnectionsThreadExecutor = null;
	// The watchers run on daemon threads, so they never keep the JVM alive on their own.
	private ThreadFactory daemonThreadFactory = r -> {
		Thread t = Executors.defaultThreadFactory().newThread(r);
		t.setDaemon(true);
		return t;
	};

	/**
	 * Acts only on a pool that exists and is still running. shutdownNow interrupts a watcher run
	 * in progress and drops queued runs. The loop then waits in 100 ms slices with no overall
	 * limit.
	 */
	private void publishConnectionsThreadShutdown() throws CriticalObjectException {
		if (publishConnectionsThreadExecutor != null) {
			if (!publishConnectionsThreadExecutor.isShutdown() && !publishConnectionsThreadExecutor.isTerminated()) {
				publishConnectionsThreadExecutor.shutdownNow();
				while (!publishConnectionsThreadExecutor.isTerminated())
					try {
						publishConnectionsThreadExecutor.awaitTermination(100, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						// If the calling thread is interrupted while waiting, the method gives up
						// and leaves the field pointing at the half-stopped pool.
						throw COExceptionAccessor2.getDefault().CriticalObjectExceptionFacade(
								"There was an InterruptedException when we tried to make the publishConnectionsThreadExecutor to wait for the"
										+ "termination of all the active tasks after we ordered a shutdownNow(). The exception message was: "
										+ e.getMessage(),
								className, StackTraceInfo.getCurrentMethodName());
					}
				// Clearing the field marks that no publish pool exists. A pool that was already
				// shut down keeps its reference until the next restart overwrites it.
				publishConnectionsThreadExecutor = null;
			}
		}
	}

	/**
	 * Same steps as the publish shutdown, applied to the consume pool.
	 */
	private void consumeConnectionsThreadShutdown() throws CriticalObjectException {
		if (consumeConnectionsThreadExecutor != null) {
			if (!consumeConnectionsThreadExecutor.isShutdown() && !consumeConnectionsThreadExecutor.isTerminated()) {
				consumeConnectionsThreadExecutor.shutdownNow();
				while (!consumeConnectionsThreadExecutor.isTerminated())
					try {
						consumeConnectionsThreadExecutor.awaitTermination(100, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						throw COExceptionAccessor2.getDefault().CriticalObjectExceptionFacade(
								"There was an InterruptedException when we tried to make the consumeConnectionsThreadExecutor to wait for the"
										+ "termination of all the active tasks after we ordered a shutdownNow(). The exception message was: "
										+ e.getMessage(),
								className, StackTraceInfo.getCurrentMethodName());
					}
				consumeConnectionsThreadExecutor = null;
			}
		}
	}

	private void publishConnectionsThreadReStart() throws CriticalObjectException {
		try {
			publishConnectionsThreadShutdown();
		} catch (CriticalObjectException e) {
			// Only the message is carried into the new exception, tagged with this method's name.
			// When the shutdown fails, no new pool is created.
			throw COExceptionAccessor2.getDefault().CriticalObjectExceptionFacade(e.getMessage(),className, StackTraceInfo.getCurrentMethodName());
		}

		// The cast relies on the JDK returning a ScheduledThreadPoolExecutor here, which exposes
		// the policy setters used below. The daemon factory keeps these threads from holding the
		// JVM open.
		publishConnectionsThreadExecutor = (ScheduledThreadPoolExecutor) Executors
				.newScheduledThreadPool(propertiesCache.getConnectionThreadsPoolSize(), daemonThreadFactory);
		// Only one periodic task goes on each pool, and fixed-rate runs never overlap, so at most
		// one publish check runs at a time. Example: with a delay of 5000 and a lapse of 30000,
		// the first check comes 5 s after start and then every 30 s. A run that takes 40 s only
		// delays the next one.
		publishConnectionsThreadExecutor.scheduleAtFixedRate(
				new RunnablePublishConnectionsWatcher(propertiesCache, connsTracker, resourcesManager),
				propertiesCache.getConnectionThreadsInitialDelay(),
				propertiesCache.getConnectionThreadsExecutionLapse(), TimeUnit.MILLISECONDS);
		// These policies take effect at shutdown, so setting them after scheduling still works.
		// Periodic and delayed tasks are dropped, and cancelled ones leave the queue at once.
		publishConnectionsThreadExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		publishConnectionsThreadExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		publishConnectionsThreadExecutor.setRemoveOnCancelPolicy(true);
		// Starts every core thread now instead of on the first scheduled run.
		publishConnectionsThreadExecutor.prestartAllCoreThreads();
        logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": [" +
                "INSTANCE ID #" + propertiesCache.getInstanceId() + "] the thread to periodically check and manage the AMQP publish connections has been scheduled.");
	}

	private void consumeConnectionsThreadReStart() throws CriticalObjectException {
		try {
			consumeConnectionsThreadShutdown();
		} catch (CriticalObjectException e) {
			throw COExceptionAccessor2.getDefault().CriticalObjectExceptionFacade(e.getMessage(),
					className, StackTraceInfo.getCurrentMethodName());
		}

		// Same construction as the publish pool, but it runs the consume watcher with the same
		// cache settings.
		consumeConnectionsThreadExecutor = (ScheduledThreadPoolExecutor) Executors
				.newScheduledThreadPool(propertiesCache.getConnectionThreadsPoolSize(), daemonThreadFactory);
		consumeConnectionsThreadExecutor.scheduleAtFixedRate(
				new RunnableConsumeConnectionsWatcher(propertiesCache, connsTracker, resourcesManager),
				propertiesCache.getConnectionThreadsInitialDelay(),
				propertiesCache.getConnectionThreadsExecutionLapse(), TimeUnit.MILLISECONDS);
		consumeConnectionsThreadExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
		consumeConnectionsThreadExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
		consumeConnectionsThreadExecutor.setRemoveOnCancelPolicy(true);
		consumeConnectionsThreadExecutor.prestartAllCoreThreads();
        logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": [" +
                "INSTANCE ID #" + propertiesCache.getInstanceId() + "] the thread to periodically check and manage the AMQP consume connections has been scheduled.");
	}

	/**
	 * Stops publish first. If that throws, the consume pool is never stopped.
	 */
	private void generalShutdown() throws CriticalObjectException {
		try {
			publishConnectionsThreadShutdown();
			consumeConnectionsThreadShutdown();
		} catch (CriticalObjectException e) {
			throw COExceptionAccessor2.getDefault().CriticalObjectExceptionFacade(e.getMessage(), className,
					StackTraceInfo.getCurrentMethodName());
		}

	}

	/**
	 * Restarts publish first. If the consume restart then fails, the publish pool is left running,
	 * and the error is re-wrapped with this method's tag.
	 */
	private void generalReStart() throws CriticalObjectException {
		try {
			publishConnectionsThreadReStart();
			consumeConnectionsThreadReStart();
		} catch (CriticalObjectException e) {
			throw COExceptionAccessor2.getDefault().CriticalObjectExceptionFacade(e.getMessage(), className,
					StackTraceInfo.getCurrentMethodName());
		}
	}

	/**
	 * Scheduling starts inside the constructor. A CriticalObjectException is logged as fatal
	 * instead of thrown, so construction still completes. Runtime exceptions, such as an unset
	 * accessor default, are not caught.
	 */
	protected ThreadsDemiurge(PropertiesCache pCache, ResourcesManager rManager, ConnectionsTracker cTracker) {
		this.propertiesCache = pCache;
		this.resourcesManager = rManager;
		this.connsTracker = cTracker;

		try {
			generalReStart();
		} catch (CriticalObjectException e) {
			logger.fatal(logHeader + StackTraceInfo.getCurrentMethodName() + 
					": there was a CriticalObjectException during the initial start of the threads. " + "The exception message was: " + e.getMessage());
			logger.fatal(logHeader + StackTraceInfo.getCurrentMethodName() + 
					": IMPORTANT: it could prevent the driver from working as expected.");
		}

		// This is logged even when the restart above failed.
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the periodic threads have been scheduled.");
	}
}
