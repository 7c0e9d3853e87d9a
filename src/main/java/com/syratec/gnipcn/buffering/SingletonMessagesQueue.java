package com.syratec.gnipcn.buffering;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The activities read from the GNIP stream, shared by the workers. It wraps the very queue that
 * Hosebird's processor fills, injected by Main before any worker starts.
 */
public class SingletonMessagesQueue {

	/**
	 * Null until Main injects Hosebird's queue, and size, offer and take all need it set first.
	 * volatile so the workers see the injected queue.
	 */
	private volatile LinkedBlockingQueue<String> queue = null;

	public void setLinkedBlockingQueue(LinkedBlockingQueue<String> queue) { this.queue = queue; }

	public int size() { return queue.size(); }

	/**
	 * False when the queue is full.
	 */
	public boolean offer(String activity) { return queue.offer(activity); }

	/**
	 * Blocks until an activity is there.
	 */
	public String take() throws InterruptedException { return queue.take(); }

	// Singleton "boilerplate" code - BEGIN
	private SingletonMessagesQueue() {}
	/**
	 * The holder class loads only on the first getUniqueInstance, which makes creation lazy and
	 * thread-safe.
	 */
	private static class SingletonMessagesQueueHolder{ public static final SingletonMessagesQueue UNIQUE_INSTANCE=new SingletonMessagesQueue(); }
	public static SingletonMessagesQueue getUniqueInstance(){ return SingletonMessagesQueueHolder.UNIQUE_INSTANCE; }
	// Singleton "boilerplate" code - END

}
