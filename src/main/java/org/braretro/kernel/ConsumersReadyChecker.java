package org.braretro.kernel;

import com.rabbitmq.client.DefaultConsumer;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.utils.StackTraceInfo;

/**
 * 
 * The syntactic intent of creating this separated class is to improve readability. The main reason for this consumers readiness checking is
 * the fact that the consumer tag is returned in an asynchronous way, through the MQ java-client. When the consumer assures the
 * listening channel that it's ready to accept messages, immediately this channel is notified with the server side consumer tag, so 
 * we can say that the consumer and the channel is ready when this consumer tag is set. Therefore, before any publishing over that channel
 * or before returning the queue of results to the user app, it's completely necessary to be sure about the consumer tag existence, or at
 * least, in the chance that this consumer tag doesn't exist, then abort management process and throw an exception in order to not leave
 * corrupt stuff created. 
 * 
 *
 */
final class ConsumersReadyChecker {

	/**
	 * To manage the library activity
	 */
	private static Logger logger = Logger.getLogger(ConsumersReadyChecker.class);

	/**
	 * Class's name
	 */
	private static String className = ConsumersReadyChecker.class.getSimpleName();

	/**
	 * To recognize this library's activity in the global flow of the logs
	 */
	private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";

	/**
	 * The whole time of consumer tag waiting will be divided between this number
	 */
	private int tries = 200;

	/**
	 * The whole time in milliseconds for the consumer tag waiting.
	 */
	private long wait = 4000;

	/**
	 * Utility method to avoid mess in the logging in case of failing to take a consumerTag from the server side
	 */
	private MessageBusDriverException unavailableConsumerTag(long givingUpTime, String header, long timeWaiting, InterruptedException ie) {

		String message = "We couldn't obtain a 'consumerTag' from the servers-brokers (via the basicConsume method) in "
				+ timeWaiting
				+ " milliseconds. There could be some issue with the network, "
				+ "or the brokers, which might be overloaded or suffering from some problem. We gave up at "
				+ givingUpTime
				+ " epoch, in milliseconds.";
		// The interruption text is appended only when the wait was cut short by an
		// InterruptedException; a plain timeout passes null.
		if (ie != null) {
			message = message + " Besides, there was a InterruptedException while we were waiting for the server to return the 'consumerTag'. The exception message was: " + ie.getMessage();
		}
		MessageBusDriverException exception = MBDExceptionAccessor.getDefault().MessageBusDriverExceptionFacade(message, className, StackTraceInfo.getCurrentMethodName());
		// The error code and descriptions are copied from UNAVAILABLE_CONSUMER_TAG so callers can
		// tell this failure from others by code.
		exception.CODE = Errors.UNAVAILABLE_CONSUMER_TAG.getCode();
		exception.SHORT_DESCRIPTION = Errors.UNAVAILABLE_CONSUMER_TAG.getShortDescription();
		exception.LONG_DESCRIPTION = Errors.UNAVAILABLE_CONSUMER_TAG.getLongDescription();
		return exception;
	}

	/**
	 * Waits, in 'tries' equal steps spread over 'wait' milliseconds, until the server side consumer tag
	 * is set in the given consumer. If the tag never arrives, or the waiting is interrupted, a
	 * MessageBusDriverException is thrown.
	 * @param consumer the consumer whose tag is awaited
	 * @throws MessageBusDriverException
	 */
	void checkConsumerTag(DefaultConsumer consumer) throws MessageBusDriverException {

		int rounds = 0;
		long timeWaiting = 0;
		// The loop ends as soon as the tag is set, so a tag already present costs no sleep. Each
		// round sleeps wait/tries, 4000/200 = 20 ms, so the whole wait is at most 200 rounds,
		// about 4 seconds. With integer division, a 'tries' larger than 'wait' would give 0 ms
		// steps.
		while(consumer.getConsumerTag() == null && rounds < tries){
			// timeWaiting counts the time slept so far, not wall clock time, so it is what the
			// exception message reports.
			timeWaiting = timeWaiting + (wait/tries);
			rounds++;
			try{
				Thread.sleep(wait/tries);
			}catch(InterruptedException e){
				// An interruption gives up at once with the elapsed time so far, carrying the
				// InterruptedException message in the thrown exception.
				throw unavailableConsumerTag(System.currentTimeMillis(), logHeader + StackTraceInfo.getCurrentMethodName(), timeWaiting, e);
			}
		}

		// Checked again after the loop because the last sleep may have ended just as the tag
		// arrived; only a still missing tag fails.
		if(consumer.getConsumerTag() == null){
			throw unavailableConsumerTag(System.currentTimeMillis(), logHeader + StackTraceInfo.getCurrentMethodName(), timeWaiting, null);
		}

	}//checkConsumerTag

}//ConsumersReadyChecker
