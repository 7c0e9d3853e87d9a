/*
 * Provides sending, push subscription, push restart, push cancellation and acknowledgment over
 * non-durable queues in the round-robin modes. Each call builds a RoundRobinAuxiliary from the
 * shared connection tracker, resources manager and properties cache, and passes isDurable false.
 * Inputs are first validated through a KernelAuxiliary, and validation failures reach the caller
 * as MessageBusDriverException. Most other exceptions are logged and turned into a neutral result
 * (nothing, false or null) so the caller's thread keeps running. The autoAck and loadBalancing
 * flags set at construction choose the subscription kind for startPush, and setAutoAck can change
 * autoAck later.
 */
package org.braretro.kernel;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.MessageBean;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;

public final class RRNonDurables {

	private static String 	  className 	= RRNonDurables.class.getSimpleName();
	private static Logger 	  logger 		= Logger.getLogger(RRNonDurables.class);
	/**
	 * Prefix for every log line of this class, built once from the simple class name.
	 */
	private static String 	  logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#";

	private ConnectionsTracker connsTracker	= null;
	private ResourcesManager   resourcesManager	= null; 
	private PropertiesCache    propertiesCache	= null; 
	/**
	 * These flags are kept as Boolean objects, and startPush unboxes them, so a null value raises
	 * a NullPointerException there; the final catch in startPush logs it and the method returns
	 * null.
	 */
	private Boolean 		   autoAck = null;
	private Boolean 		   loadBalancing = null;

	/**
	 * Shared validator for queue names, consumer tags, messages and callback queues.
	 */
	private KernelAuxiliary    kAux				= null;

	/** 
	 * Creates a "RRNonDurables" container.
	 */
	protected RRNonDurables(  ConnectionsTracker cTracker
							, ResourcesManager   rManager
							, PropertiesCache    pCache
							, Boolean 		     autoAck
							, Boolean 			 loadBalancing) {

		this.connsTracker     = cTracker;
		this.resourcesManager = rManager;
		this.propertiesCache  = pCache;
		
		this.autoAck 		  = autoAck;
		this.loadBalancing 	  = loadBalancing;

		this.kAux = new KernelAuxiliary();
	}//constructor()

	/**
	 * Affects only later startPush calls; reStartPush takes its own autoAck argument instead.
	 */
	protected void setAutoAck(Boolean autoAck) {
		this.autoAck = autoAck;
	}
	
	/**
	 * Writes a six-line info banner that names the subscription kind, so each new subscription
	 * stands out in the log.
	 */
	private void logSubscribe(String code) {

		logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
		logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ******************************************** ");
		logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ATTENTION: WE'RE SUBSCRIBING [BRAND NEW] ... ");
		logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": KIND OF SUBSCRIPTION: " + code);
		logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ******************************************** ");
		logger.info(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
	}
	
	/**
	 * A MessageBusDriverException from the checks propagates to the caller, but one raised by the
	 * send itself is stopped by the inner handler and only logged, so this method returns normally
	 * either way; extendedSend reports the outcome instead.
	 */
	public void basicSend (String queueName, byte[] message) throws MessageBusDriverException {

		try {
			
			kAux.checkDestination(queueName);

			kAux.checkMessage(message);

			// A new auxiliary is built for every call from the three shared collaborators.
			RoundRobinAuxiliary aux = new RoundRobinAuxiliary(connsTracker, resourcesManager, propertiesCache);

			try {

				aux.BasicSend(queueName, /*isDurable*/false, message);

			} catch (MessageBusDriverException mbde) {

				// Send failures end here: the error code, both descriptions and the message are
				// logged, and nothing is rethrown.
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to perform a basicSend. " +
						"Please, check it out. This is the info we gathered: "                                                                                     );

				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: "              + mbde.CODE             );
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " + mbde.SHORT_DESCRIPTION);
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: "  + mbde.LONG_DESCRIPTION );
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " + mbde.getMessage()     );
			}

		} catch (MessageBusDriverException mbde ) {

			// Only validation failures reach this handler, since send failures were already
			// handled above.
			throw mbde;

		} catch (Exception e) {

			// Any other exception, such as a runtime one, is logged and swallowed.
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was an unknown exception, not controlled as a MessageBusDriverException. " +
					                     "We must protect the executing thread of the user app, otherwise the user app could have problems. " +
					                     "Exception message: " + e.getMessage()                                                                            );
		}
	}//basicSend()

	
	/**
	 * Follows the same flow as basicSend but returns the outcome: true when BasicSend returned,
	 * false when it threw a MessageBusDriverException or a non-driver exception occurred. Only
	 * validation failures are thrown.
	 */
	public boolean extendedSend (String queueName, byte[] message) throws MessageBusDriverException {

		try {
			
			kAux.checkDestination(queueName);

			kAux.checkMessage(message);
			
			RoundRobinAuxiliary aux = new RoundRobinAuxiliary(connsTracker, resourcesManager, propertiesCache);

			try {
				
				aux.BasicSend(queueName, /*isDurable*/false, message);
				
			} catch (MessageBusDriverException mbde) {
				
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to perform a basicSend. " +
						"Please, check it out. This is the info we gathered: "                                                                                     );
				
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: "              + mbde.CODE             );
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " + mbde.SHORT_DESCRIPTION);
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: "  + mbde.LONG_DESCRIPTION );
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " + mbde.getMessage()     );
				return false;
			}
			
			return true;
		
		} catch (MessageBusDriverException mbde ) {
			
			throw mbde;
		
		} catch (Exception e) {
		
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was an unknown exception, not controlled as a MessageBusDriverException. " +
					                     "We must protect the executing thread of the user app, otherwise the user app could have problems. " +
					                     "Exception message: " + e.getMessage()                                                                            );
			return false;
		}
	}//extendedSend()

	/*
	 * SUBSCRIPTIONS
	 */
	public String startPush (String queueName, LinkedBlockingQueue<MessageBean> resultsQueue) throws MessageBusDriverException {

		// Set when the real push cannot be started; a fallback push from fakeContinuousPush is
		// then returned instead.
		boolean fakeThePush = false;

		try {

			kAux.checkDestination(queueName);

			kAux.checkCallbackQueue(resultsQueue);

			RoundRobinAuxiliary aux = new RoundRobinAuxiliary(connsTracker, resourcesManager, propertiesCache);

			// The two flags pick the label for the banner. For example, loadBalancing true and
			// autoAck false give
			// "RoundRobin_LoadBalance_NonDurableQueue_manualAck_ContinuousPush".
			if (loadBalancing) {
				
				if (autoAck) logSubscribe("RoundRobin_LoadBalance_NonDurableQueue_autoAck_ContinuousPush");
				else         logSubscribe("RoundRobin_LoadBalance_NonDurableQueue_manualAck_ContinuousPush");
				
			} else {
				
				if (autoAck) logSubscribe("RoundRobin_WorkBalance_NonDurableQueue_autoAck_ContinuousPush");
				else         logSubscribe("RoundRobin_WorkBalance_NonDurableQueue_manualAck_ContinuousPush");
			}

			try {
				
				// On success the String from ContinuousPush is returned directly, and the fallback
				// below is skipped.
				return aux.ContinuousPush(queueName, resultsQueue, /*isDurable*/false, autoAck, loadBalancing);

			} catch (java.lang.IllegalStateException ise) {

				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a IllegalStateException exception when we tried to start a push. " +
						"Please, check it out. The exception message was: " + ise.getMessage()                                                               );
				// Both IllegalStateException and MessageBusDriverException from the push fall
				// through to the fallback instead of reaching the caller.
				fakeThePush = true;

			} catch (MessageBusDriverException mbde) {

				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to start a push. " +
						"Please, check it out. This is the info we gathered: "                                                                                     );

				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: "              + mbde.CODE             );
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " + mbde.SHORT_DESCRIPTION);
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: "  + mbde.LONG_DESCRIPTION );
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " + mbde.getMessage()     );

				//if the push could not be started, then we fake the push.
				fakeThePush = true;
			}

			// The fallback passes a null routing key, the same kind label chosen for the banner,
			// the results queue and the resources manager, and returns whatever fakeContinuousPush
			// returns.
			if (fakeThePush) {

				KernelAuxiliary kAux = new KernelAuxiliary();

				if (loadBalancing) {
					
					if (autoAck) {
						
						logSubscribe("RoundRobin_LoadBalance_NonDurableQueue_autoAck_ContinuousPush");
						return kAux.fakeContinuousPush(queueName, /*routingKey?*/null, "RoundRobin_LoadBalance_NonDurableQueue_autoAck_ContinuousPush", resultsQueue, resourcesManager);
					
					} else {
						
						logSubscribe("RoundRobin_LoadBalance_NonDurableQueue_manualAck_ContinuousPush");
						return kAux.fakeContinuousPush(queueName, /*routingKey?*/null, "RoundRobin_LoadBalance_NonDurableQueue_manualAck_ContinuousPush", resultsQueue, resourcesManager);
					} 
					
				} else {
					
					if (autoAck) {
						
						logSubscribe("RoundRobin_WorkBalance_NonDurableQueue_autoAck_ContinuousPush");
						return kAux.fakeContinuousPush(queueName, /*routingKey*/null, "RoundRobin_WorkBalance_NonDurableQueue_autoAck_ContinuousPush", resultsQueue, resourcesManager);
					
					} else {
						
						logSubscribe("RoundRobin_WorkBalance_NonDurableQueue_manualAck_ContinuousPush");
						return kAux.fakeContinuousPush(queueName, /*routingKey*/null, "RoundRobin_WorkBalance_NonDurableQueue_manualAck_ContinuousPush", resultsQueue, resourcesManager);
					}
				}

			} else {

				return null;
			}

		} catch (MessageBusDriverException mbde ) {

			// Only failures from checkDestination or checkCallbackQueue arrive here, because push
			// errors are caught above.
			throw mbde;

		} catch (Exception e) {

			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was an unknown exception, not controlled as a MessageBusDriverException. " +
					                     "We must protect the executing thread of the user app, otherwise the user app could have problems. " +
					                     "Exception message: " + e.getMessage()                                                                            );
		}

		// Reached after a non-driver exception has been logged, for example from a null flag, so
		// the caller gets null.
		return null;
	}//startPush()

	
	/**
	 * Restarts a push. Failures of the initial checks are only logged; any other failure is thrown as a MessageBusDriverException.
	 * There is no return value here.
	 *
	 * @param queueName
	 * @param resultsQueue
	 * @param autoAck
	 * @param loadBalancing
	 * @param clientOwnedConsumerTag
	 * @throws MessageBusDriverException
	 */
	void reStartPush(String queueName, LinkedBlockingQueue<MessageBean> resultsQueue, boolean autoAck, boolean loadBalancing, String clientOwnedConsumerTag) throws MessageBusDriverException {

		try {

			try {
				
				// Failures of these checks are logged and then ignored, and the restart still goes
				// ahead with the same arguments.
				kAux.checkDestination(queueName);

				kAux.checkCallbackQueue(resultsQueue);
			
			} catch (MessageBusDriverException mbde) {
				
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was a MessageBusDriver exception when we tried to RE-start a push, during the initial checks. " +
						"Please, check it out. This is the info we gathered: "                                                                                                );

				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR CODE: "              + mbde.CODE             );
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR SHORT DESCRIPTION: " + mbde.SHORT_DESCRIPTION);
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR LONG DESCRIPTION: "  + mbde.LONG_DESCRIPTION );
				logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": ERROR exception message: " + mbde.getMessage()     );
			}

			RoundRobinAuxiliary aux = new RoundRobinAuxiliary(connsTracker, resourcesManager, propertiesCache); 

			try {
				
				// Uses the autoAck and loadBalancing arguments, not the fields of this instance.
				aux.reContinuousPush(queueName, resultsQueue, /*isDurable*/false, autoAck, loadBalancing, clientOwnedConsumerTag);
			
			} finally {
				
				// Drops the auxiliary whether or not the restart threw.
				aux = null;
			}

		} catch (Exception e) {

			// Exceptions are classified by their simple class name. Driver exceptions pass through
			// unchanged. An IllegalStateException becomes a driver exception carrying the
			// CREATING_CHANNEL_CULPRIT_CONN code and descriptions. Anything else becomes one
			// carrying the NULL_MESSAGE code and descriptions.
			if (e.getClass().getSimpleName().contains("MessageBusDriverException")) throw e;  // We don't need to create a new exception...
			else if (e.getClass().getSimpleName().contains("IllegalStateException")) {

				// The facade builds the exception from the message, this class name and the method
				// name, and its code and description fields are filled in afterwards.
				MessageBusDriverException mbde = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade("There was a IllegalStateException when we tried to RE-start a push. " +
						"Please, check it out. The exception message was: " + e.getMessage(), className, StackTraceInfo.getCurrentMethodName());
				mbde.CODE              = Errors.CREATING_CHANNEL_CULPRIT_CONN.getCode();
				mbde.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getShortDescription();
				mbde.LONG_DESCRIPTION  = Errors.CREATING_CHANNEL_CULPRIT_CONN.getLongDescription();
				
				throw mbde;
			
			} else {
			
				MessageBusDriverException mbde = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade("There was an undetermined exception when we tried to RE-start a push. " +
						"The exception message is probably null, but just in case, here you have it: " + e.getMessage(), className, StackTraceInfo.getCurrentMethodName());
				mbde.CODE              = Errors.NULL_MESSAGE.getCode();
				mbde.SHORT_DESCRIPTION = Errors.NULL_MESSAGE.getShortDescription();
				mbde.LONG_DESCRIPTION  = Errors.NULL_MESSAGE.getLongDescription();
				throw mbde;
			}
		}
	}//reStartPush()

	
	/**
	 * Validates the tag with the destination check, then has the resources manager remove and
	 * cancel the consumer and its channel. A check failure is thrown; other exceptions are only
	 * logged.
	 */
	public void stopPush(String consumerTag) throws MessageBusDriverException {

		try {

			kAux.checkDestination(consumerTag);

			resourcesManager.removeAndCancelConsumerAndChannel(consumerTag);

		} catch (MessageBusDriverException mbde ) {

			throw mbde;

		} catch (Exception e) {

			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was an unknown exception, not controlled as a MessageBusDriverException. " +
					                     "We must protect the executing thread of the user app, otherwise the user app could have problems. " +
					                     "Exception message: " + e.getMessage()                                                                            );
		}
	}//stopPush()

	

	/*
	 * ACKNOWLEDGMENTS
	 */

	public boolean ackMessageProcessing(String clientOwnedConsumerTag, long deliveryTag) throws MessageBusDriverException {

		try {

			// No input checks are made here. The auxiliary's boolean is returned as is, driver
			// exceptions are rethrown, and any other exception yields false.
			RoundRobinAuxiliary rAux = new RoundRobinAuxiliary(connsTracker, resourcesManager, propertiesCache);

			logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": Round Robin Auxiliary created. We'll try to ack now... ");

			return rAux.ackMessageProcessing(clientOwnedConsumerTag, deliveryTag);

		} catch (MessageBusDriverException mbde ) {

			throw mbde;

		} catch (Exception e) {

			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": There was an unknown exception, not controlled as a MessageBusDriverException. " +
					                     "We must protect the executing thread of the user app, otherwise the user app could have problems. " +
					                     "Exception message: " + e.getMessage()                                                                            );
			return false;
		}
	}//ackMessageProcessing()

}//class
