package org.braretro.kernel;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.braretro.utils.StackTraceInfo;

/**
 * This class can handle all the Shutdown messages that we get from the consuming connections and their channels.
 */
final class SubShutdownListenerCustomImpl implements ShutdownListener {

	private static Logger logger = Logger.getLogger(SubShutdownListenerCustomImpl.class);
	private static String className = SubShutdownListenerCustomImpl.class.getSimpleName();
	private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";
	private ResourcesManager resourcesManager = null;

	SubShutdownListenerCustomImpl(ResourcesManager resourcesMgr) {
		resourcesManager = resourcesMgr;
	}

	/**
	 * Generic Handling for the received Shutdown messages from the consuming connections and their channels.
	 */
	@Override
	public void shutdownCompleted(ShutdownSignalException cause) {

		try {
			// This is when a connection is down
			if (cause.isHardError()) {
				// The return is needed. For a hard error the reference is the Connection, not a
				// Channel, so the cast below would fail.
				resourcesManager.manageConsumeConnectionShutdown("connection", cause);
				return;
			}
			// This is when a channel is down
			final Channel channel = (Channel) cause.getReference();
			// A channel shut down along with its closed connection is handled as a connection
			// loss.
			if (channel.getConnection().isOpen() == false) {
				resourcesManager.manageConsumeConnectionShutdown("channel", cause);
			} else if (cause.isInitiatedByApplication() == false) {
				// It was not closed by us, as an application.
				try {
					// abort discards any errors raised while closing, so a channel the broker has
					// already shut down causes no further failure.
					channel.abort();
				} catch (IOException e) {
					logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a IOException when we tried to abort() the channel. "
							+ "The exception message was: " + e.getMessage());
				}
				resourcesManager.logShutdownCause(cause);
			} else {
				// This is the application's own close, so nothing needs to be recovered.
				logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the channel '" + channel.getChannelNumber() + "' has been closed, as ordered.");
			}
		} catch (Exception e) {
			// The listener cannot throw: a failed recovery is left to the consume connections watcher.
			logger.error(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a " + e.getClass().getSimpleName()
					+ " when we tried to manage the shutdown of a consume connection. The exception message was: " + e.getMessage());
		}
	}

}
