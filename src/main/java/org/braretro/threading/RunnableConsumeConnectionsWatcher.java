/*
 * Runs one health pass over the consume connections each time the scheduler fires it. It reads the
 * consume boxes through PCacheAccessor2 and derives a connection id from each box's host and port.
 * It asks CTrackerAccessor whether that id is available, and for each one that is not, asks
 * RManagerAccessor to reopen it by box key. The cache, tracker and resources manager given to the
 * constructor are only passed on to those accessors.
 */
package org.braretro.threading;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.braretro.kernel.ConnectionsTracker;
import org.braretro.kernel.ResourcesManager;
import org.braretro.pojos.BoxBean;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;

final class RunnableConsumeConnectionsWatcher implements Runnable{
    
    private static Logger logger = Logger.getLogger(RunnableConsumeConnectionsWatcher.class);
    private static String className = RunnableConsumeConnectionsWatcher.class.getSimpleName();
    private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#";
    
    private PropertiesCache propsCache = null;
    private ConnectionsTracker connsTracker = null;
    private ResourcesManager resourcesManager = null;

    protected RunnableConsumeConnectionsWatcher(PropertiesCache pCache, ConnectionsTracker cTracker, ResourcesManager rManager) {
        this.propsCache = pCache;
        this.connsTracker = cTracker;
        this.resourcesManager = rManager;
    }
    
    @Override
    public void run() {
        Set<Map.Entry<String, BoxBean>> boxes = PCacheAccessor2.getDefault().getConsumeBoxesSet(propsCache);
        String tmpConnId = null;
      
        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": ");
        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": =======================================================================");
        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": - INSTANCE ID #"+propsCache.getInstanceId());
        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": - CONSUME CONNECTIONS, CURRENT STATE: ");
        for(Map.Entry<String, BoxBean> entry : boxes){
        	// The id is host and port joined by a dash: host mq1 with port 5672 gives mq1-5672.
        	// This is the key handed to the tracker.
        	tmpConnId = entry.getValue().getHost() + "-" + entry.getValue().getPort();
            // An exception from this lookup or from getDefault is not caught here. Under
            // scheduleAtFixedRate it ends this run and suppresses all later runs.
            if(!CTrackerAccessor.getDefault().isConsumeConnectionAvailable(tmpConnId, connsTracker)){
                logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": => the connection '" + 
                        tmpConnId + "' is DOWN. We'll try to reopen it.");
                // Any exception from the reopen attempt is logged and swallowed. One failing box
                // therefore neither stops the remaining boxes from being checked nor ends the
                // schedule, and the same box is tried again on the next run.
                try{
                	RManagerAccessor.getDefault().openConsumeConnection(entry.getKey(), resourcesManager);
                }
                catch(Exception e){
                    logger.warn(logHeader + StackTraceInfo.getCurrentMethodName() + ": there has been a "+
                    		e.getClass().getSimpleName() + " while initializing the consume connection to the box '"+entry.getKey()+"' : " + e.getMessage());
                }
            }
            else{
                logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": => the connection '" + 
                        tmpConnId + "' is AVAILABLE.");
            }
        }
        logger.trace(logHeader + StackTraceInfo.getCurrentMethodName() + ": =======================================================================");
    }
}
