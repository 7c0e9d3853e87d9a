package org.braretro.kernel;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.CriticalObjectException;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.MessageBean;
import org.braretro.utils.StackTraceInfo;
import org.braretro.utils.ValidationUtils;

/**
 * Utility/Auxiliary class that contains some methods that the Kernel class
 * uses. Its purpose is to avoid duplicated or overlapping lines of code
 * and group all the auxiliary logic in the same class. All methods within this
 * class are non-API.
 *
 */
public final class KernelAuxiliary {

	private static String className = KernelAuxiliary.class.getSimpleName();
	private static Logger logger = Logger.getLogger(KernelAuxiliary.class);
	private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#";

	/* CONSTRUCTORS ******************************************************** */

	protected KernelAuxiliary() { /* NOTHING TO DO HERE */ }

	/* UTILITY METHODS ***************************************************** */

	/**
	 * Checks if the destination provided by the client app for
	 * a publish operation is valid or not. 
	 * 
	 * @param destination the exchange/routing key as a single String
	 * @throws MessageBusDriverException is thrown when the destination 
	 * 			is NOT valid.
	 */
	protected void checkDestination( String destination ) 
			throws MessageBusDriverException {
		
		// The usableString check decides what counts as a valid destination; a destination that
		// fails it is rejected with ILLEGAL_DESTINATION.
		ValidationUtils valUtil = new ValidationUtils();
		if( !valUtil.usableString(destination) ) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"The destination provided is not valid: " + destination, 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.ILLEGAL_DESTINATION.getCode();
			exception.SHORT_DESCRIPTION = Errors.ILLEGAL_DESTINATION.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.ILLEGAL_DESTINATION.getLongDescription();
    		throw exception;
		}
	}

	/**
	 * Checks if the message provided by the client app for a publish 
	 * operation is valid or not. (i.e. NULL or not). 
	 * 
	 * @param message the message as a single byte array
	 * @throws MessageBusDriverException is thrown when the message object is
	 * 			NULL
	 */
	protected void checkMessage( byte[] message ) 
			throws MessageBusDriverException {
		
		// We only check whether the object is null. If it's not null,
		// then we can just go ahead and send it out. 
		if( message == null ) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"The message about to send is null. We won't send it. ", 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.NULL_MESSAGE.getCode();
			exception.SHORT_DESCRIPTION = Errors.NULL_MESSAGE.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.NULL_MESSAGE.getLongDescription();
    		throw exception;
		}
	}

	/**
	 * Checks if the queue provided by the client application on a 
	 * subscription operation is valid or not (i.e. NULL or not).
	 * 
	 * @param clientAppQueue the queue where the internal consumer put
	 * 			the messages before calling the callback methods of 
	 * 			the generic listener given by the client application
	 * 		
	 * @throws MessageBusDriverException is thrown when the queue object
	 * 			is NULL
	 */
	protected void checkCallbackQueue(LinkedBlockingQueue<MessageBean> clientAppQueue)
			throws MessageBusDriverException {
		
		if(clientAppQueue == null) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"The queue passed as a callback object is null. We won't use it. ", 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.NULL_QUEUE.getCode();
			exception.SHORT_DESCRIPTION = Errors.NULL_QUEUE.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.NULL_QUEUE.getLongDescription();
    		throw exception;
		}
	}
	
	/**
	 * Checks if the specified exchange exists in the RabbitMQ Broker. 
	 * 
	 * @param auxChannel the auxiliary channel that is passed to execute
	 * 		the *passive* declare
	 * @param exchangeName the name of the exchange to be check
	 * 
	 * @return TRUE if the exchange seems to exist. FALSE if not.
	 */
	protected boolean checkExchange(Channel auxChannel, String exchangeName) {
		/* A PASSIVE DECLARE THROWS AN IOEXCEPTION IF THE EXCHANGE DOES NOT
		 * EXIST. IF IT EXISTS, WE CLOSE THE AUXILIARY CHANNEL OURSELVES. */
		try {
			auxChannel.exchangeDeclarePassive(exchangeName);
			logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"it seems the exchange '" + exchangeName + "' already exists.");
			// The auxiliary channel is closed only when the passive declare succeeds. When it
			// fails, the broker has already closed the channel, so the caller must not reuse it in
			// either case.
			try { closeChannel(auxChannel); } catch(Exception e) {
				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
						"there was a " + e.getClass().getSimpleName() + " when we tried to " +
						"close the auxiliary channel. The exception message was: " + e.getMessage() );
			}
			return true;
		} catch (IOException ioexcep) { 
			logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"it seems the exchange '" + exchangeName + "' does not exist yet.");
			return false; }
	}
	
	/**
	 * Checks if the specified queue exists in the RabbitMQ Broker. 
	 * 
	 * @param auxChannel the auxiliary channel that is passed to execute
	 * 			the *passive* declare
	 * @param queueName the name of the queue to be checked 
	 * 
	 * @return TRUE if the queue seems to exist. FALSE if not.
	 */
	protected boolean checkQueue(Channel auxChannel, String queueName) {
		
		/* WE USE THE AUXILIARY CHANNEL TO EXECUTE THE PASSIVE CHECK OF 
		 * THE QUEUE. IF THE QUEUE DOES NOT EXIST YET, AN EXCEPTION IS 
		 * THROWN. IF IT ALREADY EXISTS, WE CLOSE THE AUXILIARY CHANNEL. */
		try {
			auxChannel.queueDeclarePassive(queueName);
			logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"it seems the queue '" + queueName + "' already exists.");
			// The auxiliary channel is closed only on success. A failed passive declare closes the
			// channel on the broker side.
			try { closeChannel(auxChannel); } catch(Exception e) {
				logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
						"there was a " + e.getClass().getSimpleName() + " when we tried to " +
						"close the auxiliary channel. The exception message was: " + e.getMessage() );
			}
			return true;
		} catch (IOException ioexcep) { 
			logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"it seems the queue '" + queueName + "' does not exist yet.");
			return false; }
	}
	
	/* CHANNEL-SPECIFIC METHODS ******************************************** */

	/**
	 * Attempts to create a new channel within the *publish* connection
	 * managed by the RManager class and kept by the ConnectionsTracker
	 * class. If anything goes wrong we throw a message bus driver 
	 * exception with some info that hopefully allows client apps to 
	 * go ahead (or at least drop down properly =) )
	 * 
	 * @return the created channel object
	 */
	protected Channel createPublishChannel(ResourcesManager rManager, ConnectionsTracker cTracker) 
			throws MessageBusDriverException {
		
		try {
			// A ShutdownSignalException means the connection itself is closing, an IOException
			// points to the server or the network, and a CriticalObjectException is mapped to
			// "publish connections exhausted". Each cause gets its own error code, so client apps
			// can tell them apart.
			return rManager.getPublishConnection(cTracker.getEffectivePublishBox()).createChannel();
		} catch(ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"There was a ShutdownSignalException when we tried to create a PUBLISH channel. The exception message was: " 
					+ sse.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_CONN.getCode();
			exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getLongDescription();
    		throw exception;
		} catch (IOException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"There was a IOException when we tried to create a PUBLISH channel. The exception message was: " 
					+ e.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getLongDescription();
    		throw exception;
		} catch (CriticalObjectException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"There was a CriticalObjectException when we tried to create a PUBLISH channel. The exception message was: " 
					+ e.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.PUBLISH_CONNECTIONS_EXHAUSTED.getCode();
			exception.SHORT_DESCRIPTION = Errors.PUBLISH_CONNECTIONS_EXHAUSTED.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.PUBLISH_CONNECTIONS_EXHAUSTED.getLongDescription();
    		throw exception;
		}
	}

	/**
	 * Attempts to create a new channel within the *consume* connection
	 * managed by the RManager class and kept by the ConnectionsTracker 
	 * class. If anything goes wrong we throw a message bus driver 
	 * exception with some info that hopefully allows client apps to 
	 * go ahead (or at least drop down properly =) )
	 * 
	 * @return the created channel object
	 */
	protected Channel createConsumeChannel(ResourcesManager rManager, ConnectionsTracker cTracker) 
			throws MessageBusDriverException {
		
		try {
			// This mirrors createPublishChannel, except that a CriticalObjectException maps to
			// CONSUME_CONNECTIONS_EXHAUSTED.
			return rManager.getConsumeConnection(cTracker.getEffectiveConsumeBox()).createChannel();
		} catch(ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"There was a ShutdownSignalException when we tried to create a CONSUME channel. The exception message was: " 
					+ sse.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_CONN.getCode();
			exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getLongDescription();
    		throw exception;
		} catch (IOException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"There was a IOException when we tried to create a CONSUME channel. The exception message was: " 
					+ e.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_SERVER_OR_NET.getLongDescription();
    		throw exception;
		} catch (CriticalObjectException e) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"There was a CriticalObjectException when we tried to create a CONSUME channel. The exception message was: " 
					+ e.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.CONSUME_CONNECTIONS_EXHAUSTED.getCode();
			exception.SHORT_DESCRIPTION = Errors.CONSUME_CONNECTIONS_EXHAUSTED.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.CONSUME_CONNECTIONS_EXHAUSTED.getLongDescription();
    		throw exception;
		}
	}

	/**
	 * Wrapper around the official basicConsume method that turns the
	 * RabbitMQ exceptions into message bus driver exceptions.
	 * 
	 * @return the consumer tag returned by the broker
	 * @throws MessageBusDriverException if the basicConsume call fails
	 */
	@SuppressWarnings("resource")
	protected String basicConsume(Channel channel, String queueName, boolean autoAck, 
			DefaultConsumer consumer) throws MessageBusDriverException {
		
		try {	
			// A ShutdownSignalException here is blamed on the channel, and an IOException on the
			// server or the network.
			return channel.basicConsume(queueName, autoAck, consumer);
		} catch(ShutdownSignalException sse) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"There was a ShutdownSignalException when we tried to execute a basicConsume using the current channel. The exception message was: " 
					+ sse.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.BASICCONSUME_CULPRIT_CHANNEL.getCode();
			exception.SHORT_DESCRIPTION = Errors.BASICCONSUME_CULPRIT_CHANNEL.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.BASICCONSUME_CULPRIT_CHANNEL.getLongDescription();
    		throw exception;
		} catch (IOException ioe) {
			MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(
					"There was a IOException when we tried to execute a basicConsume using the current channel. The exception message was: " 
					+ ioe.getMessage(), 
					className, StackTraceInfo.getCurrentMethodName() );
			exception.CODE = Errors.BASICCONSUME_CULPRIT_SERVER_OR_NET.getCode();
			exception.SHORT_DESCRIPTION = Errors.BASICCONSUME_CULPRIT_SERVER_OR_NET.getShortDescription();
			exception.LONG_DESCRIPTION = Errors.BASICCONSUME_CULPRIT_SERVER_OR_NET.getLongDescription();
    		throw exception;
		}
	}

	
	/**
	 * <p>Fakes a *Continuous-Push* subscription: it creates an object 
	 * of type CustomConsumer (the one that the kernel uses in order to 
	 * feed the queue where the callback functions of the client 
	 * application's generic listener consume messages) without actually
	 * subscribing it. The consumer will be subscribed as soon as there's
	 * a consume connection available.</p><br/>
	 * 
	 * <p>This method returns a temporary client-owned consumer tag, 
	 * built from a prefix, the queue/exchange name, the current time
	 * and a random UUID, in order to assure uniqueness.</p><br/>
	 * 
	 * @param theQueue the queue name to subscribe to
	 * @param theExchange the exchange name to subscribe to
	 * @param creationMethod the creation method passed to the consumer
	 * @param generalMessageBuffer the queue where the consumer puts the
	 * 	received messages for the client application
	 * @param rManager the resources manager whose repository keeps the
	 * 	consumer
	 * 
	 * @return a String with the temporary (and fake) client-owned consumer
	 * 	tag that will be eventually returned to the client application.
	 */
	protected String fakeContinuousPush(
			String theQueue, 
			String theExchange,
			String creationMethod,
			LinkedBlockingQueue<MessageBean> generalMessageBuffer,
			ResourcesManager rManager) {
		
		/* THE CONSUMER OBJECT IS BEING CREATED JUST HERE USING THE SUPPLIED
		 * PARAMETERS PROVIDED. */
		CustomConsumer consumer = new CustomConsumer(theQueue, theExchange, 
				creationMethod,
				null, 
				generalMessageBuffer,
				rManager);
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
				"we're FAKING a push and we fake the consumer. It will be actually subscribed as soon as " +
				"there's a consume connection available. We will subcribe then to the exchange '" + theExchange + 
				"' or queue '" + theQueue + "'. (The non-null one) ");

		/* AS THE CUSTOM CONSUMER WILL NOT BE REALLY CONSUMING MESSAGES FROM
		 * RMQ NODES SO LONG AS IT HAS NOT BEEN SUBSCRIBED TO A QUEUE, WE 
		 * GENERATE A TEMPORARY + FAKE CLIENT-OWNED CONSUMER TAG HERE. */
		String fakeCOConsumerTag = null;
		// Worked example: queue "q1" with a null exchange gives
		// "TEMPORARY_q1_1700000000000_<uuid>". The time plus the random UUID make tags unique even
		// for the same name in the same millisecond. If both names were given, they would be
		// concatenated with no separator between them.
		StringBuilder fakeTagBuilder = new StringBuilder();
		fakeTagBuilder.append("TEMPORARY_");
		if(theQueue != null) { fakeTagBuilder.append(theQueue); }
		if(theExchange != null) { fakeTagBuilder.append(theExchange); }
		fakeTagBuilder.append("_"); 
		fakeTagBuilder.append(System.currentTimeMillis());
		fakeTagBuilder.append("_");
		fakeTagBuilder.append(UUID.randomUUID());
		fakeCOConsumerTag = fakeTagBuilder.toString();
		// The tag must be set before the consumer is stored, because the repository keeps the
		// consumer under its client-owned tag.
		consumer.setClientOwnedConsumerTag(fakeCOConsumerTag);
		
		/* THEN WE KEEP THE CUSTOM CONSUMER IN THE REPOSITORY USING THE FAKE
		 * CLIENT-OWNED CONSUMER TAG WE'VE ASSIGNED JUST BEFORE. */
		rManager.putConsumerAndChannelInRepository(consumer);
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
				"the temporary FAKED consumer with temporary client-owned consumer tag '" + 
				fakeCOConsumerTag + "' has been stored in the repository. We will return that same tag " +  
				"to the client app.");
		
		return fakeCOConsumerTag;
	}

	
	/**
	 * Same as fakeContinuousPush, but for a subscription that was already
	 * made before: the consumer keeps the client-owned consumer tag it
	 * was given back then.
	 * 
	 * @param theQueue the queue name to subscribe to
	 * @param theExchange the exchange name to subscribe to
	 * @param creationMethod the creation method passed to the consumer
	 * @param generalMessageBuffer the queue where the consumer puts the
	 * 	received messages for the client application
	 * @param clientOwnedConsumerTag the client-owned consumer tag of the
	 * 	prior subscription
	 * @param rManager the resources manager whose repository keeps the
	 * 	consumer
	 */
	protected void fakeAPriorContinuousPush(
			String theQueue, 
			String theExchange, 
			String creationMethod,
			LinkedBlockingQueue<MessageBean> generalMessageBuffer,
			String clientOwnedConsumerTag,	
			ResourcesManager rManager) {
		
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() +
				": entering the fakeAPriorContinuousPush method...");
		
		/* THE CONSUMER OBJECT IS BEING CREATED JUST HERE USING THE SUPPLIED
		 * PARAMETERS PROVIDED. */
		CustomConsumer consumer = new CustomConsumer(theQueue, theExchange, 
				creationMethod,
				null, 
				generalMessageBuffer,
				rManager);
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
				"we're FAKING a prior push (clientOwnedConsumerTag: '" + clientOwnedConsumerTag +
				"') and we fake the consumer. It will be actually subscribed as soon as " +
				"there's a consume connection available. We will subcribe then to the exchange '" + theExchange + 
				"' or queue '" + theQueue + "'. (The non-null one) ");

		/* THE CONSUMER KEEPS THE CLIENT-OWNED CONSUMER TAG OF THE PRIOR
		 * SUBSCRIPTION, SO THE CLIENT APP CAN GO ON USING THE SAME TAG. */
		consumer.setClientOwnedConsumerTag(clientOwnedConsumerTag);

		/* THEN WE KEEP THE CUSTOM CONSUMER IN THE REPOSITORY USING THE 
		 * CLIENT-OWNED CONSUMER TAG WE'VE ASSIGNED JUST BEFORE. */
		rManager.putConsumerAndChannelInRepository(consumer);
		logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
				"the temporary FAKED consumer with previous (and current) client-owned consumer tag '" + 
				clientOwnedConsumerTag + "' has been stored in the repository. " +
				"The client app should be keeping the same tag.");
	}
	
	/**
	 * Wrapper around the official RabbitMQ channel close() method that
	 * keeps the code itself from being cluttered with too many 
	 * TRY-CATCH blocks. Failures are only logged. 
	 * 
	 * @param channel the channel to be closed
	 */
    protected void closeChannel(Channel channel)  {
        try {
            // Failures are only logged, never rethrown, so callers can close channels without a
            // try-catch block of their own.
            channel.close();
        } catch (ShutdownSignalException sse) {
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"there was a ShutdownSignalException when we tried to " +
					"close the current channel. Probably," + 
					"it was already closed, or maybe the connection failed. " + 
					"The exception message was: " + sse.getMessage());
        } catch (IOException ioe) {
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"there was a IOException when we tried to " +
					"close the current channel. Probably," + 
					"it was already closed, or maybe the connection failed. " + 
					"Maybe there was a network issue. " +
					"The exception message was: " + ioe.getMessage());
        }
    }

	/**
	 * Tries to create a channel within the *publish* connection and, if
	 * that fails, within the *consume* connection.
	 * 
	 * @param channelMarker a label for the channel used in the log messages
	 * 
	 * @return the created channel, or NULL if neither connection could
	 * 	provide one
	 */
	private Channel giveMeAnyChannel(ConnectionsTracker cTracker, ResourcesManager rManager, String channelMarker) {
		// The method falls back from the publish connection to the consume connection. It returns
		// null only when both fail, and callers must check for null.
		Channel channel = null;
		try {
			// The first failure is logged in full, not rethrown, so that the consume connection
			// can still be tried.
			channel = createPublishChannel(rManager, cTracker);
		} catch (MessageBusDriverException e) {
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + 
					": There was a MessageBusDriver exception when we tried to create a '" + channelMarker + 
					"' Channel within the *publish* connection. We'll try now with the consume connection. " +
					"In any case, please check this error out. This is the info we gathered: ");
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: " + e.CODE);
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " + 
					e.SHORT_DESCRIPTION);
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: " + 
					e.LONG_DESCRIPTION);
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " + 
					e.getMessage());
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"it seems there have been problem while trying to create a channel within the publish " +
					"connection. We'll try now to do the same within the consumption connection. ");
			try {
				channel = createConsumeChannel(rManager, cTracker);
			} catch (MessageBusDriverException e2) {
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + 
						": There was a MessageBusDriver exception when we tried to create a '" + channelMarker + 
						"' Channel within the *consume* connection. Please check this error out. " +
						"We cannot go ahead. This is the info we gathered: ");
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: " + e2.CODE);
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " + 
						e2.SHORT_DESCRIPTION);
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: " + 
						e2.LONG_DESCRIPTION);
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " + 
						e2.getMessage());
				return null;
			}
		}
		return channel;
	}

    /* ALTERNATE-EXCHANGE-RELATED METHODS ***************************************** */
	
	/**
	 * Given a couple of master and alternate exchanges with their corresponding denomination, 
	 * type and durability, this method just checks whether the exchanges exist or not. If
	 * either of them does, we won't pursue the exchanges declaration as theoretically
	 * that would produce exceptions at the broker side. If they don't then we'll declare
	 * them and return a TRUE value.
	 * 
	 * @param masterExchange
	 * @param alterExchange
	 * @param typeOfMaster
	 * @param typeOfAlter
	 * @param durabilityOfMaster
	 * @param durabilityOfAlter
	 * 
	 * @return TRUE if both exchanges were declared. False if one or both couldn't be declared
	 * 	either *a priori* as they existed already or as there were errors during the creation
	 */
	protected boolean defineAlterExchange(ConnectionsTracker cTracker,
			ResourcesManager rManager, 
			String masterExchange, String alterExchange,
			String typeOfMaster, String typeOfAlter,
			boolean durabilityOfMaster, boolean durabilityOfAlter) {
		
		// 1) CHANNEL CREATION: ONE WORKING CHANNEL AND ONE AUXILIARY CHANNEL
		// FOR EACH PASSIVE CHECK.
		Channel channel = null;
		channel = giveMeAnyChannel(cTracker, rManager, "main working");
		if(channel == null) { return false; }
		Channel channelAux1 = null;
		channelAux1 = giveMeAnyChannel(cTracker, rManager, "auxiliary1");
		if(channelAux1 == null) { closeChannel(channel); return false; }
		Channel channelAux2 = null;
		channelAux2 = giveMeAnyChannel(cTracker, rManager, "auxiliary2");
		// Each passive check gets its own auxiliary channel, because a failed passive declare
		// makes the broker close the channel it ran on. The working channel is kept apart so it
		// stays open for the real declares. On an early return here, channels that were already
		// created are closed first.
		if(channelAux2 == null) { closeChannel(channel); closeChannel(channelAux1); return false; }
		// END OF CHANNEL CREATION
		
		// EACH PASSIVE CHECK USES ITS OWN AUXILIARY CHANNEL, AS A FAILED
		// PASSIVE DECLARE MAKES THE BROKER CLOSE THE CHANNEL IT RAN ON.
		boolean masterExchangeExists = checkExchange(channelAux1, masterExchange);
		boolean alterExchangeExists = checkExchange(channelAux2, alterExchange);
		// When either exchange already exists, only the working channel is closed here.
		// checkExchange has already closed the auxiliary channel whose check succeeded.
		if(masterExchangeExists) {
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"it seems there's already an exchange with the same name as the master exchange " +
					"you're trying to declare ('" + masterExchange + "'). " +
					"Please, keep in mind that it's not allowed by the Rabbit brokers to re-declare exchanges " +
					"unless every possible attribute coincides with the current ones, which perhaps " +
					"wouldn't be the case. If the attributes were not defined identically, " +
					"that would provoke a channel exception which in turn would make the connection close. " +
					"In order to protect the connection we won't go ahead. ");
			closeChannel(channel);
			return false; }
		if(alterExchangeExists) { 
			logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"it seems there's already an exchange with the same name as the alternate exchange " +
					"you're trying to declare ('" + alterExchange + "'). " +
					"Please, keep in mind that it's not allowed by the Rabbit brokers to re-declare exchanges " +
					"unless every possible attribute coincides with the current ones, which perhaps " +
					"wouldn't be the case. Were the attributes not defined identically, " +
					"that would provoke a channel exception which in turn would make the connection close. " +
					"In order to protect the connection we won't go ahead. ");
			closeChannel(channel);
			return false; }

		// 2) EXCHANGE CREATION (WELL, TRY TO...)
		Map<String, Object> args = new HashMap<String, Object>();
		// The master exchange is declared with the "alternate-exchange" argument. The broker then
		// reroutes to the alternate exchange any message the master cannot route.
		args.put("alternate-exchange", alterExchange);
		// This label is for the log only. It is set to "alternate" once the master declare has
		// succeeded, so the error message names the declare that threw.
		String theFailedOne = "master";
		try {
			// The master is declared with autoDelete set to false. The alternate is declared with
			// the three-argument overload, which passes no extra arguments.
			channel.exchangeDeclare(masterExchange, typeOfMaster, durabilityOfMaster, false, args);
			theFailedOne = "alternate";
			channel.exchangeDeclare(alterExchange, typeOfAlter, durabilityOfAlter);
		} catch (ShutdownSignalException sse) {
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
					"there was a ShutdownSignalException exception when we tried " + 
					"to " + " declare the " + theFailedOne + " exchange. " + 
					"The exception message was: " + sse.getMessage());
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"we cannot go ahead. ");						
			return false;
		} catch (IOException ioe) {
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": " +
					"there was a IOException exception when we tried " + 
					"to " + " declare the " + theFailedOne + " exchange. " + 
					"The exception message was: " + ioe.getMessage());
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": " + 
					"we cannot go ahead. ");						
			return false;
		}

		closeChannel(channel);
		return true;
	}
	
}
