/*
 * Delivers notifications that failed earlier. The first loop builds a message bus driver from the
 * publish/subscribe box settings in the data cache. It retries every 30 seconds after an exception
 * and gives up when any setting is "none". The second loop blocks on the shared
 * failed-notifications queue and publishes each entry to its tenant's exchange. A notification is
 * put back on the queue when sending fails. It is written to a file under ../logs/ when the queue
 * rejects it or when its retry window has expired.
 */
package com.syratec.gnipcn.threading.custom;

import com.syratec.gnipcn.beans.activity.NotificationBean;
import com.syratec.gnipcn.buffering.SingletonFailedNotificationsQueue;
import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.utils.FilesUtils;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.log4j.Logger;
import org.braretro.kernel.MessageBusDriver;

public class ThreadableBackUpNotifier extends Threadable {

	private Gson jsonManager = null;
	
	/**
	 * Pause in milliseconds before each queue take, so retries are never sent back to back.
	 */
	private long throttlingWait = 20l;
	
	/**
	 * 172800000 ms is 48 hours, counted from when this task first picks up a given notification.
	 */
	private long attemptingPeriod = 172800000;
	
	private NotificationBean notification = null;	
	private SingletonFailedNotificationsQueue notificationsQueue = null;
	
	private long currentTime = -1;
	private MessageBusDriver busDriver = null;

	private SingletonDataCache dataCache = SingletonDataCache.getUniqueInstance();

	private String fileName = null;	
	private FilesUtils filesUtil = null;
	private byte[] serializedNotification = null;
	private String exchangeName = null;

	public ThreadableBackUpNotifier() {

		className = this.getClass().getSimpleName();
		logger = Logger.getLogger (this.getClass());
		logLineHeader = className + "#";
		
		jsonManager = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
		
		notificationsQueue = SingletonFailedNotificationsQueue.getUniqueInstance();

		filesUtil = new FilesUtils();

	}

	@Override
	public void run() {

		logger.info(logLineHeader + "run: entering...");

		String favPubBox = null;
		String favSubBox = null;
		String pubBoxesData = null;
		String subBoxesData = null;

		while (!stopExecution()){

			favPubBox = dataCache.getFavPubBox();
			favSubBox = dataCache.getFavSubBox();
			pubBoxesData = dataCache.getPubBoxesData();
			subBoxesData = dataCache.getSubBoxesData();

			// For any reason the message-driver was not correctly configured
			if ((favPubBox.equals("none") || favSubBox.equals("none") || pubBoxesData.equals("none")|| subBoxesData.equals("none"))) {
				break;
			}
			try {
				busDriver = new MessageBusDriver (favPubBox, favSubBox, pubBoxesData, subBoxesData);
			} catch (Exception e) {
				busDriver = null;
				LoggingUtils.logFatal(e, logger, className, "run", "while trying to instantiate for the first and only time the MessageBusDriver for this Backup Notifier Task", "this is extremely GRAVE. It's a SEVERE ERROR that will prevent the backup notifier from start working until the underlying issue is solved.", true);
				try {
					// Waits 30 seconds before trying to build the driver again. An interrupt
					// during the wait ends the task.
					Thread.sleep(30000);
				} catch (Exception sleepException) {
					// An interrupt, as on the executor's shutdown, ends this task.
					Thread.currentThread().interrupt();
					return;
				}
				continue;
			}
			break;
		}
		// For any reason the message-driver was not correctly configured
		if (busDriver == null) {
			logger.info(logLineHeader + "run: ATTENTION: we're in an standalone environment. There won't be any AMQP notifications, thus, this backup task has no purpose. We'll stop it.");
			stopExecution(true);
		}

		boolean sendingSuccess = true;
		while (!stopExecution()) {

			try {
				
				Thread.sleep(throttlingWait);
				
				logger.info(logLineHeader + "run: waiting for a failed notification to enter the queue...");					
				// Blocks until a failed notification is available. An interrupt here reaches the
				// InterruptedException handler and ends the loop.
				notification = notificationsQueue.take();
				logger.info(logLineHeader + "run: we've picked up a failed notification and it will be re-tried.");
					
				currentTime = System.currentTimeMillis();
				// If it's the first attempt we will remember it
				// or
				// if the failure-time is different from -1 but it exceeds the wanted period we will dump the notification
				if (notification.getFailureTime() == -1) {
					// The first pickup stamps the time. For example, a notification stamped at
					// time T is dumped at the first pickup after T + 172800000.
					notification.setFailureTime(currentTime);
				} else if (currentTime > (notification.getFailureTime() + attemptingPeriod)) {	// has the attempting period expired?
					fileName = "failedSocialItems" + "_" +
							"FailedNotificationAttemtingPeriodExpired" + "_" + "id[" + 
							notification.getInteractionId() + "]" + "_" + currentTime + ".log";
					logger.fatal(logLineHeader + "run: IMPORTANT: this a SEVERE ERROR. It's very GRAVE. The attempting period for a notification has expired and we could not deliver it. This SHOULD NOT HAPPEN EVER. We will dump the data of the notification in the logs folder. Name: " + fileName);						
					// The path is relative to the process's working directory. The notification is
					// not re-queued after being dumped.
					filesUtil.writeFile("../logs/", fileName, jsonManager.toJson(notification));
					continue;
				}
	
				// will this notification be for a freedom (even if not necessarily free) or an ordinary product-tenant?
				if (notification.getIsFreedomTenant()) {
					exchangeName = "five9.AgentRequests." + notification.getTenantId();
				} else {
					exchangeName = "five9.AgentRequests_" + notification.getTenantId();
				}
				logger.info(logLineHeader + "run: the exchange that will receive our notification: " + exchangeName);
									
				try {
					serializedNotification = jsonManager.toJson(notification).getBytes("UTF-8");
					// Assigned on every pass that reaches the send, so a failure in an earlier
					// iteration does not carry over.
					sendingSuccess = busDriver.PubSub().Broadcast().NonDurables().extendedSend(exchangeName, serializedNotification);
				} catch (Exception e) {
					LoggingUtils.logError(e, logger, className, "run", "when serializing or publishing the notification", "Please, check out the exception stacktrace. Since this is an exception potentially recoverable we'll buffer the notification to try its delivery in the future", true);
					
					// We got an exception so we should buffer this notification
					if (!notificationsQueue.offer(notification)) {
						fileName = "failedSocialItems" + "_" +
								"FailedNotificationsQueueFULL" + "_" + "id[" + 
								notification.getInteractionId() + "]" + "_" + currentTime + ".log";
						logger.fatal(logLineHeader + "run: IMPORTANT: this a SEVERE ERROR. It's very GRAVE. The failed notifications blocking queue is FULL. This SHOULD NOT HAPPEN EVER. We will dump the data of the notification we're currently processing in the logs folder. Name: " + fileName);						
						filesUtil.writeFile("../logs/", fileName, jsonManager.toJson(notification));
						continue;
					}
					logger.info(logLineHeader + "run: IMPORTANT: we've enqueued the notification once more.");
										
					continue;
				}
				// The driver returned false without throwing. This path uses the same re-queue or
				// dump handling as an exception.
				if (!sendingSuccess) {
					logger.error(logLineHeader + "run: there was some problem (please, check out the log) when serializing or publishing the notification. Since this is an exception potentially recoverable we'll buffer the notification to try its delivery in the future. ");

					// The delivery failed so we should buffer this notification
					if (!notificationsQueue.offer(notification)) {
						fileName = "failedSocialItems" + "_" +
								"FailedNotificationsQueueFULL" + "_" + "id[" + 
								notification.getInteractionId() + "]" + "_" + currentTime + ".log";
						logger.fatal(logLineHeader + "run: IMPORTANT: this a SEVERE ERROR. It's very GRAVE. The failed notifications blocking queue is FULL. This SHOULD NOT HAPPEN EVER. We will dump the data of the notification we're currently processing in the logs folder. Name: " + fileName);						
						filesUtil.writeFile("../logs/", fileName, jsonManager.toJson(notification));
						continue;
					}
					logger.info(logLineHeader + "run: IMPORTANT: we've enqueued the notification once more.");					
					
					continue;
				}
				logger.info(logLineHeader + "run: it seems we delivered the notification SUCCESSFULLY. ");
	
			} catch (InterruptedException e) {
				// An interrupt, as on the executor's shutdown, ends this task.
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e){
				LoggingUtils.logError(e, logger, className, "run", "in the " +logLineHeader + "run's main loop", "", true);
				// do nothing to avoid breaking the thread
			}

		}

	}

	@Override
	public Object call() {
		logger.warn(logLineHeader + "call: NOT IMPLEMENTED this time. You shouldn't see this message.");
		return null;
	}
	
}
