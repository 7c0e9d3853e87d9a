/*
 * For each item it builds a notification, marks it freedom or not from the item's cached
 * GnipProfile, and publishes its JSON as UTF-8 bytes to an exchange named after the tenant. When
 * delivery fails, the notification goes to the shared failed notifications queue, or to a file
 * under ../logs/ when that queue is full. An item whose notification cannot be built is logged and
 * skipped, and never queued.
 */
package com.syratec.gnipcn.communication.amqp.rabbitmq;

import com.syratec.gnipcn.beans.activity.NotificationBean;
import com.syratec.gnipcn.buffering.SingletonFailedNotificationsQueue;
import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.pojos.GnipProfile;
import com.syratec.gnipcn.pojos.SocialItem;
import com.syratec.gnipcn.processors.SocialItemProcessor;
import com.syratec.gnipcn.utils.FilesUtils;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.braretro.kernel.MessageBusDriver;

/**
 * Notifies a tenant's AgentConsole of each of its saved social items over the message bus. A
 * notification that cannot be delivered goes into the failed notifications queue, for
 * ThreadableBackUpNotifier to retry.
 */
public class RabbitCommunicationService {

	private final Logger logger = Logger.getLogger(RabbitCommunicationService.class);
	private static final String className = RabbitCommunicationService.class.getSimpleName();
	private static final String logLineHeader = className + "#";

	public void notifyItemsPresence(String tenantId, ArrayList<SocialItem> items, SocialItemProcessor sitemProcessor, Gson jsonManager,
			FilesUtils fiUtils, MessageBusDriver messagesDriver) {

		final String method = "notifyItemsPresence";

		for (SocialItem item : items) {
			NotificationBean notification;
			try {
				notification = sitemProcessor.getNotification4Item(item);
				// the backup notifier routes by this flag, so it is set before the notification can fail
				GnipProfile profile = SingletonDataCache.getUniqueInstance().getGnipProfile(item.getProfileId());
				// A null profile throws here and lands in the catch, so that item is skipped; the
				// flag is true only for "1" after trim.
				notification.setIsFreedomTenant(profile.getFreedomTenant() != null && profile.getFreedomTenant().trim().equals("1"));
			} catch (Exception e) {
				LoggingUtils.logError(e, logger, className, method, "when building the notification of the item " + item.getId(),
						"this item will not be notified", true);
				continue;
			}

			// freedom or ordinary product-tenant, as ThreadableBackUpNotifier does it
			String exchangeName = (notification.getIsFreedomTenant() ? "five9.AgentRequests." : "five9.AgentRequests_") + tenantId;
			boolean sendingSuccess = false;
			try {
				sendingSuccess = messagesDriver.PubSub().Broadcast().NonDurables().extendedSend(exchangeName, jsonManager.toJson(notification).getBytes("UTF-8"));
			} catch (Exception e) {
				// A throw leaves sendingSuccess false, so it is handled below like a refused send.
				LoggingUtils.logError(e, logger, className, method, "when serializing or publishing the notification", null, true);
			}

			if (sendingSuccess) {
				logger.info(logLineHeader + method + ": the item " + item.getId() + " was notified on " + exchangeName);
			} else if (SingletonFailedNotificationsQueue.getUniqueInstance().offer(notification)) {
				logger.warn(logLineHeader + method + ": the notification of the item " + item.getId() + " failed. It was enqueued to be re-sent.");
			} else {
				// The current millis keep repeated dumps of the same interaction from sharing one
				// file name.
				String fileName = "failedSocialItems_FailedNotificationsQueueFULL_id[" + notification.getInteractionId() + "]_" + System.currentTimeMillis() + ".log";
				logger.fatal(logLineHeader + method + ": the failed notifications queue is FULL. We will dump the notification in the logs folder. Name: " + fileName);
				fiUtils.writeFile("../logs/", fileName, jsonManager.toJson(notification));
			}
		}
	}

}
