/*
 * Checks the retry path for failed notifications. A NotificationBean built for a SocialItem is put
 * into the shared SingletonFailedNotificationsQueue, and a ThreadableBackUpNotifier running on its
 * own thread is expected to publish it to the tenant's broadcast exchange and empty the queue. A
 * second case expects FilesUtils.writeFile to report a write that fails when the file is closed.
 */
package com.syratec.gnipcn.threading.custom;

import static org.junit.Assert.*;

import com.syratec.gnipcn.Activities;
import com.syratec.gnipcn.LocalConnector;
import com.syratec.gnipcn.beans.activity.NotificationBean;
import com.syratec.gnipcn.buffering.SingletonFailedNotificationsQueue;
import com.syratec.gnipcn.pojos.SocialItem;
import com.syratec.gnipcn.processors.SocialItemProcessor;
import com.syratec.gnipcn.utils.FilesUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.braretro.kernel.MessageBusDriver;
import org.braretro.pojos.MessageBean;
import org.junit.Test;

public class ThreadableBackUpNotifierTest {

	@Test
	public void aFailedNotificationIsDeliveredFromTheQueue() throws Exception {
		LocalConnector.start();
		MessageBusDriver driver = LocalConnector.driver();
		LinkedBlockingQueue<MessageBean> received = new LinkedBlockingQueue<>();
		// The subscription is made before the notifier starts, because a non-durable broadcast
		// reaches only queues that are already bound.
		driver.PubSub().Broadcast().NonDurables().startPush("five9.AgentRequests.61", received);
		NotificationBean failed = new SocialItemProcessor().getNotification4Item(new SocialItem("i5", "61", "601", "6101"));
		failed.setIsFreedomTenant(true);
		// The queue is a process-wide singleton, so anything left in it would also reach the
		// notifier.
		assertTrue(SingletonFailedNotificationsQueue.getUniqueInstance().offer(failed));

		ThreadableBackUpNotifier notifier = new ThreadableBackUpNotifier();
		Thread thread = new Thread(notifier);
		// It is a daemon so that a notifier that never stops cannot keep the JVM running.
		thread.setDaemon(true);
		thread.start();
		try {
			MessageBean message = received.poll(10, TimeUnit.SECONDS);
			assertNotNull(message);
			assertEquals("i5", Activities.JSON.fromJson(new String(message.getBody(), "UTF-8"), NotificationBean.class).getInteractionId());
			// By the time the message has arrived, the notifier must have taken it out of the
			// queue.
			assertEquals(0, SingletonFailedNotificationsQueue.getUniqueInstance().size());
		} finally {
			// The stop flag is set first, and the interrupt then wakes a blocking wait. The join
			// is bounded at 10 s, and the assert after it shows whether the thread ended.
			notifier.stopExecution(true);
			thread.interrupt();
			thread.join(10000);
		}
		assertFalse(thread.isAlive());
	}

	@Test
	public void aDumpThatCannotBeWrittenIsReportedAsFailed() throws Exception {
		// /dev/full opens, and refuses the buffered text when closing flushes it.
		assertFalse(new FilesUtils().writeFile("/dev/", "full", "{\"interactionId\":\"i6\"}"));
	}
}
