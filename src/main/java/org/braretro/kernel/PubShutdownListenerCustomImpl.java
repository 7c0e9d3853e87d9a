package org.braretro.kernel;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.braretro.utils.StackTraceInfo;

/**
 * This class can handle all the Shutdown messages that we get from the publishing connections and their channels.
 */
final class PubShutdownListenerCustomImpl implements ShutdownListener {

	private static Logger logger = Logger.getLogger(PubShutdownListenerCustomImpl.class);
	private static String className = PubShutdownListenerCustomImpl.class.getSimpleName();
	private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";
	private ResourcesManager resourcesManager = null;
	
	PubShutdownListenerCustomImpl(ResourcesManager resourcesMgr) {
		resourcesManager = resourcesMgr;
	}
	
	
	/**
	 * Generic Handling for the received Shutdown messages from the publishing connections and their channels.
	 */
	@Override
	public void shutdownCompleted(ShutdownSignalException cause) {
		
		// This is when a connection is down
		if (cause.isHardError()) {
			
        	// A hard error means the whole connection went down, so recovery is handed over at the
        	// connection level.
        	resourcesManager.managePublishConnectionShutdown("connection", cause);
		} else {
			// This is when a channel is down
			
		    final Channel channel = (Channel)cause.getReference();
		    // A channel shutdown whose connection is also closed is treated like a connection loss
		    // rather than a lone channel close.
		    boolean connectionStillOpen = channel.getConnection().isOpen();
		    if (connectionStillOpen == false) {
		    	
		    	resourcesManager.managePublishConnectionShutdown("channel", cause);
		    } else {
		    	// Adding the identity hash keeps the id apart when a channel number is reused by a
		    	// new channel after a close.
		    	String channelId = String.valueOf(channel.getChannelNumber() + "-" + System.identityHashCode(channel));
				
				if (cause.isInitiatedByApplication() == false) {
					
					// It was not closed by us, as an application.
					
				    try {
				    	// The broker closed the channel, so abort() releases it without raising
				    	// further errors; a failure here is only logged so the shutdown cause is
				    	// still recorded.
				    	channel.abort();
					} catch (IOException e) {
						logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there was a IOException when we tried to abort() the channel. "
				    			+ "The exception message was: " + e.getMessage());
					}
				    resourcesManager.logShutdownCause(cause);
				} else {
					// Closes that the application itself started are expected and logged only at
					// trace level.
					logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": the channel '" + channelId + "' has been closed, as ordered.");
				}
		    }
		}
	}

}
