package com.syratec.gnipcn.buffering;

import com.syratec.gnipcn.beans.activity.NotificationBean;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The notifications that could not be delivered, waiting for ThreadableBackUpNotifier to retry them.
 */
public class SingletonFailedNotificationsQueue {

	/**
	 * Bounded at 100000. Once full, offer returns false and RabbitCommunicationService dumps the
	 * notification to a file instead.
	 */
	private final LinkedBlockingQueue<NotificationBean> queue = new LinkedBlockingQueue<NotificationBean>(100000);

	public int size() { return queue.size(); }

	/**
	 * False when the queue is full.
	 */
	public boolean offer(NotificationBean notification) { return queue.offer(notification); }

	/**
	 * Blocks until a notification is there.
	 */
	public NotificationBean take() throws InterruptedException { return queue.take(); }

	// Singleton "boilerplate" code - BEGIN
	private SingletonFailedNotificationsQueue() {}
	/**
	 * The holder class loads only on the first getUniqueInstance, which makes creation lazy and
	 * thread-safe.
	 */
	private static class SingletonFailedNotificationsQueueHolder{ public static final SingletonFailedNotificationsQueue UNIQUE_INSTANCE=new SingletonFailedNotificationsQueue(); }
	public static SingletonFailedNotificationsQueue getUniqueInstance(){ return SingletonFailedNotificationsQueueHolder.UNIQUE_INSTANCE; }
	// Singleton "boilerplate" code - END

}
