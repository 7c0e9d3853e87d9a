package org.braretro.kernel;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.exceptions.CriticalObjectException;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.MessageBean;
import org.braretro.utils.StackTraceInfo;

/**
 * 
 * This class extends the functionality of the official 'DefaultConsumer' in order to populate
 * the results queue given as matter of control functional fact. Moreover, this class
 * is a very good opportunity to add 'low' level standard named exceptions, to process and build
 * them up in a general management.
 * 
 * Also, this implementation will manage some exceptional events in the consumer side, taking care about the
 * internal state of the objects, like the resources manager, which is in charge of re-subscribing this consumer
 * when it's unexpectedly cancelled.
 * 
 *
 */
final class CustomConsumer extends DefaultConsumer{

	/**
	 * To manage the library activity
	 */
	private static Logger logger = Logger.getLogger(CustomConsumer.class);

	/**
	 * Class's name
	 */
	private static String className = CustomConsumer.class.getSimpleName();

	/**
	 * To recognize this library's activity in the global flow of the logs
	 */
	private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";

	/**
	 * Information about this consumer, exposed through package-private getters
	 */
	private LinkedBlockingQueue<MessageBean> resultsQueue = null;
	private String queueName = null;
	/**
	 * This is null for the round-robin consumers, which RoundRobinAuxiliary creates without an
	 * exchange because they publish and consume through the default one.
	 */
	private String exchangeName = null;
	/**
	 * This is the label the creating helper builds, e.g.
	 * "RoundRobin_WorkBalance_NonDurableQueue_manualAck_ContinuousPush".
	 */
	private String creationMethod = null;

	/**
	 * The client-owned consumer might want to reference this object in the future.
	 */
	private String clientOwnedConsumerTag = null;

	/**
	 * Useful for re-subscription
	 */
	private ResourcesManager resourcesManager = null;

	/**
	 * Constructor of the class, using the channel given for this consumer to listen on 
	 */
	protected CustomConsumer(String queueName, String exchangeName, String creationMethod, Channel channel, LinkedBlockingQueue<MessageBean> resultsQueue, ResourcesManager rManager){
		// The channel goes to DefaultConsumer, which is where the consumer tag will later be
		// stored.
		super(channel);
		// The arguments are stored without checks. A null resultsQueue only shows up later, in
		// handleDelivery, as a logged NullPointerException for every delivery.
		this.queueName = queueName;
		this.exchangeName = exchangeName;
		this.creationMethod = creationMethod;
		this.resultsQueue = resultsQueue;
		this.resourcesManager = rManager;
	}//CustomConsumer

	/**
	 * package-private setter for the client-owned consumer tag
	 * @param COConsumerTag the consumer tag saved internally in the driver for the client-owned consumer objects
	 */
	void setClientOwnedConsumerTag(String COConsumerTag){
		// Must be set before a cancel can arrive, because handleCancel passes this tag to the
		// resources manager to re-subscribe.
		this.clientOwnedConsumerTag = COConsumerTag;
	}//setClientOwnedConsumerTag

	/**
	 * package-private getter to use the resultsQ 
	 * @return the resultsQ of this consumer
	 */
	LinkedBlockingQueue<MessageBean> getResultsQueue(){
		// This is null once reSubscribe has succeeded.
		return this.resultsQueue;
	}//getResultsQueue

	/**
	 * package-private getter for the former variable created to register the queue to which this consumer- its parent channel - will be listening
	 * @return the queue to which this consumer is listening
	 */
	String getQueueName(){
		return this.queueName;
	}//getQueueName

	/**
	 * package-private getter for the former variable created to register the exchange to which this consumer's parent channel is linked
	 * @return the exchange linked to the parent channel of this consumer
	 */
	String getExchangeName(){
		return this.exchangeName;
	}//getExchangeName

	/**
	 * package-private getter for the method used to create this consumer 
	 * @return The way used to create this consumer
	 */
	String getCreationMethod(){
		return this.creationMethod;
	}//getCreationMethod

	/**
	 * package-private getter for the consumerTag given to the user app, owned in the client
	 * @return The client-owned consumer tag
	 */
	String getClientOwnedConsumerTag(){
		// This is null until setClientOwnedConsumerTag is called.
		return this.clientOwnedConsumerTag;
	}//getClientOwnedConsumerTag

	/**
	 * Delegates in the ResourcesManager the reSubscription process, then drops this consumer's results queue
	 * @throws MessageBusDriverException, CriticalObjectException
	 */
	private void reSubscribe() throws MessageBusDriverException, CriticalObjectException{
		// The resources manager is asked to re-subscribe using the client-owned tag, not the
		// server tag, since that is the key the driver keeps for this consumer.
		this.resourcesManager.reSubscribe(this.clientOwnedConsumerTag);
		// Dropping the queue reference happens only after a successful re-subscription; if
		// reSubscribe throws, this consumer keeps its queue.
		this.resultsQueue = null;
	}//reSubscribe

	/**
	 * The basic and extended methods in just one initialization. It's important
	 * to note that this method will be invoked concurrently, so the resultsQ should be reliable and be able 
	 * to handle this concurrency scenario; LinkedBlockingQueue is in charge of that
	 * (non-Javadoc)
	 * @see com.rabbitmq.client.DefaultConsumer#handleDelivery(java.lang.String, com.rabbitmq.client.Envelope, com.rabbitmq.client.AMQP.BasicProperties, byte[])
	 */
	@Override
	public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] body) throws IOException {

		// handleDelivery can run concurrently, so the queue is a LinkedBlockingQueue. Any failure
		// here is only logged, never rethrown, so the message is not added to the queue and is not
		// retried from here.
		try{
			// After a successful reSubscribe the queue reference is null, so any delivery still
			// reaching this consumer throws NullPointerException here. It is logged by the branch
			// below and never queued.
			this.resultsQueue.add(new MessageBean(envelope.getDeliveryTag(), body));
		}catch(NullPointerException | IllegalArgumentException e){
			// A null body is reported apart from other failures, because the body would otherwise
			// be decoded for the log below.
			if(body==null){
				// The null check must come first, because new String(body) in the other branch
				// would itself throw NullPointerException on a null body.
				logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": the message received was NULL.");
			}else{
				logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": there was something " + 
						"within the message just received that made the queue fail. The exception message was: " +
						e.getMessage());
				// The body is decoded with the platform default charset only to put it in the log;
				// it is not added to the queue.
				String message = new String(body);
				logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
				logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": the content of the message is: ");
				logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": " + message);
			}	
		}catch(ClassCastException e){
			// The delivery is dropped in this case too; the exception is not rethrown.
			logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": the message just received hadn't the appropriate format (byte[]). " +
					"Please, check this problem with the administrator of the broker(s)/server(s).");
		}
	}//handleDelivery

	/**
	 * A simple trace indicator
	 * (non-Javadoc)
	 * @see com.rabbitmq.client.DefaultConsumer#handleCancelOk(java.lang.String)
	 */
	@Override
	public void handleCancelOk(String consumerTag){
		super.handleCancelOk(consumerTag);
		// A requested cancel only leaves a trace. There is no re-subscription, and the results
		// queue reference is kept.
		logger.trace(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": the " + this.className + " with this consumer tag: '" + consumerTag + "' was voluntarily cancelled.");
	}//handleCancelOk

	/**
	 * Invoked when this consumer is cancelled without our intervention; the event is logged and the
	 * user app is re-subscribed through the resources manager.
	 * (non-Javadoc)
	 * @see com.rabbitmq.client.DefaultConsumer#handleCancel(java.lang.String)
	 */
	@Override
	public void handleCancel(String consumerTag) throws IOException{
		// The super call runs first so the base consumer handles the cancel before any
		// re-subscription starts.
		super.handleCancel(consumerTag);
		logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": the " + this.className + " with this server side consumer tag: '" + consumerTag + "' was UNEXPECTEDLY cancelled" +
				" without our intervention. We will nullify all the driver's pointers, will remove the consumer and its parent channel from the repository and then, we" +
				"will resubscribe the user app. The client-owned consumer tag is: " + this.clientOwnedConsumerTag);
		// reSubscribe only clears this consumer's own reference. The queue object and the messages
		// already in it are not touched here.
		logger.warn(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": if the user app kept a pointer to the queue of results, it should still be available.");

		try{
			// Re-subscription failures are logged and swallowed, because this callback may only
			// throw IOException.
			reSubscribe();
		}catch(MessageBusDriverException | CriticalObjectException e){
			// After a failed re-subscription this consumer stays cancelled and keeps its queue,
			// and nothing here tries again.
			logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + e.getClass().getSimpleName() + 
					" when we tried to re-subscribe. The exception message" +
					" was: " + e.getMessage());
		}

	}//handleCancel

	/**
	 * Only logs the shut down; the original shut down is left to the connection's listener.
	 * (non-Javadoc)
	 * @see com.rabbitmq.client.DefaultConsumer#handleShutdownSignal(java.lang.String, com.rabbitmq.client.ShutdownSignalException)
	 */
	@Override
	public void handleShutdownSignal(String consumerTag, ShutdownSignalException sig){
		// Nothing is cleaned up or re-subscribed here; the shutdown is only logged and left to the
		// connection's listener.
		super.handleShutdownSignal(consumerTag, sig);
		logger.error(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": this consumer's channel, or the underlying connection, has been shut down.");
		logger.warn(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": the connection's listener should manage the original shut down. Anyway, the ShutdownSignalException was: " + sig.getMessage());
	}//handleShutdownSignal

	/**
	 * This consumer callback is invoked when is notified about its consuming readiness.
	 * (non-Javadoc)
	 * @see com.rabbitmq.client.DefaultConsumer#handleConsumeOk(java.lang.String)
	 */
	@Override
	public void handleConsumeOk(String consumerTag){
		// Both traces carry a timestamp so the log shows when the tag arrived and when it was
		// stored. Before the super call, DefaultConsumer does not yet hold this tag.
		logger.trace(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": [" + System.currentTimeMillis() + "] the consumer tag asynchronouslly received from the server is: " + consumerTag);
		// super.handleConsumeOk is what stores the tag that ConsumersReadyChecker waits for, so it
		// must not be removed. The trace after it shows the stored value.
		super.handleConsumeOk(consumerTag);
		logger.trace(this.logHeader + StackTraceInfo.getCurrentMethodName() + ": [" + System.currentTimeMillis() + "] the consumer tag set in this consumer after the super.handleConsumeOk invocation: " + this.getConsumerTag());
	}//handleConsumeOk

}//CustomConsumer
