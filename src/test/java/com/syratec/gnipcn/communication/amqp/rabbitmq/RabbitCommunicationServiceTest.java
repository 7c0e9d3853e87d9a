/*
 * Checks how RabbitCommunicationService sends item notifications. Through a live driver each item
 * reaches its tenant's exchange. With an unreachable broker the notification lands on
 * SingletonFailedNotificationsQueue instead. LocalConnector.start loads the cached tenant data
 * first. In it, tenant 61 is a freedom tenant whose notifications arrive on the exchange ending
 * .61, and tenant 62's on the one ending _62.
 */
package com.syratec.gnipcn.communication.amqp.rabbitmq;

import static org.junit.Assert.*;

import com.syratec.gnipcn.Activities;
import com.syratec.gnipcn.LocalConnector;
import com.syratec.gnipcn.beans.activity.NotificationBean;
import com.syratec.gnipcn.buffering.SingletonFailedNotificationsQueue;
import com.syratec.gnipcn.pojos.SocialItem;
import com.syratec.gnipcn.processors.SocialItemProcessor;
import com.syratec.gnipcn.utils.FilesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.braretro.kernel.MessageBusDriver;
import org.braretro.pojos.MessageBean;
import org.junit.BeforeClass;
import org.junit.Test;

public class RabbitCommunicationServiceTest {

	@BeforeClass
	public static void cache() throws Exception {
		LocalConnector.start();
	}

	/**
	 * Waits up to 5 s for one message and parses its body as notification JSON; no message fails
	 * the test.
	 */
	static NotificationBean received(LinkedBlockingQueue<MessageBean> queue) throws Exception {
		MessageBean message = queue.poll(5, TimeUnit.SECONDS);
		assertNotNull(message);
		return Activities.JSON.fromJson(new String(message.getBody(), "UTF-8"), NotificationBean.class);
	}

	@Test
	public void eachItemIsNotifiedOnItsTenantsExchange() throws Exception {
		MessageBusDriver driver = LocalConnector.driver();
		LinkedBlockingQueue<MessageBean> freedom = new LinkedBlockingQueue<>(), ordinary = new LinkedBlockingQueue<>();
		// Both push queues are set up before any notification is sent, so the broadcasts below
		// have somewhere to land.
		driver.PubSub().Broadcast().NonDurables().startPush("five9.AgentRequests.61", freedom);
		driver.PubSub().Broadcast().NonDurables().startPush("five9.AgentRequests_62", ordinary);

		RabbitCommunicationService service = new RabbitCommunicationService();
		service.notifyItemsPresence("61", new ArrayList<>(Arrays.asList(new SocialItem("i1", "61", "601", "6101"), new SocialItem("i2", "61", "601", "6101"))),
				new SocialItemProcessor(), Activities.JSON, new FilesUtils(), driver);
		service.notifyItemsPresence("62", new ArrayList<>(Arrays.asList(new SocialItem("i3", "62", "602", "6201"))),
				new SocialItemProcessor(), Activities.JSON, new FilesUtils(), driver);

		NotificationBean n = received(freedom);
		assertEquals("i1", n.getInteractionId());
		assertEquals(61, n.getTenantId());
		assertEquals(6101, n.getGroupId());
		assertEquals("i2", received(freedom).getInteractionId());
		assertEquals("i3", received(ordinary).getInteractionId());
		// Successful sends leave the failed queue empty; it is a singleton shared with the other
		// test in this JVM.
		assertEquals(0, SingletonFailedNotificationsQueue.getUniqueInstance().size());
	}

	@Test
	public void aNotificationThatCannotBeSentIsQueuedForTheBackupNotifier() throws Exception {
		// The only broker entry points at a port with no broker behind it, for both publishing and
		// subscribing, so the send fails.
		String dead = "{\"dead\":{\"host\":\"127.0.0.1\",\"port\":5679,\"username\":\"guest\",\"password\":\"guest\",\"virtualHost\":\"/\"}}";
		MessageBusDriver driver = new MessageBusDriver("127.0.0.1-5679", "127.0.0.1-5679", dead, dead);
		new RabbitCommunicationService().notifyItemsPresence("62", new ArrayList<>(Arrays.asList(new SocialItem("i4", "62", "602", "6201"))),
				new SocialItemProcessor(), Activities.JSON, new FilesUtils(), driver);

		assertEquals(1, SingletonFailedNotificationsQueue.getUniqueInstance().size());
		// take removes the entry, leaving the shared queue empty again; the entry keeps the item
		// id and tenant 62's non-freedom flag.
		NotificationBean failed = SingletonFailedNotificationsQueue.getUniqueInstance().take();
		assertEquals("i4", failed.getInteractionId());
		assertFalse(failed.getIsFreedomTenant());
	}
}
