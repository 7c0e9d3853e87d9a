package org.braretro.kernel;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.braretro.errors.Errors;
import org.braretro.exceptions.MessageBusDriverException;
import org.braretro.pojos.MessageBean;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;

/**
 * BrCastNonDurables is a class that offers the operations of Broadcast messaging implemented
 * over non durable queues.
 */
public final class BrCastNonDurables
{
    /**
     * Simple class name, used in the log header and as the class argument of wrapped exceptions.
     */
    private static String className = BrCastNonDurables.class.getSimpleName();
    private static Logger logger = Logger.getLogger(BrCastNonDurables.class);
    
    /**
     * Prefix for every log line of this class, so its messages can be found in a shared log.
     */
    private static String logHeader = "MESSAGING MANAGEMENT LIBRARY: " + className + "#: ";
    
    private ConnectionsTracker connsTracker = null;
    private ResourcesManager resourcesManager = null;
    private PropertiesCache propertiesCache = null;
    private KernelAuxiliary kAux = null;
    
    
    /**
     * The tracker, resources manager and properties cache are shared with every helper built per
     * call. The KernelAuxiliary held here is used only for argument checks.
     */
    protected BrCastNonDurables( ConnectionsTracker cTracker, ResourcesManager rManager, PropertiesCache pCache )
    {
        this.connsTracker = cTracker;
        this.resourcesManager = rManager;
        this.propertiesCache = pCache;
        this.kAux = new KernelAuxiliary( );
    }
    
    private void logSubscribe( String code )
    {
        logger.info( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " );
        logger.info( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": ******************************************** " );
        logger.info( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ATTENTION: WE'RE SUBSCRIBING [BRAND NEW] ... " );
        logger.info( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": KIND OF SUBSCRIPTION: " + code );
        logger.info( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": ******************************************** " );
        logger.info( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " );
    }
    
    /**
     * This method sends a Broadcast message to the specified exchange.
     * <br><br>IMPORTANT: this method is <em><b>fire &amp; forget</b></em>: errors during the
     * publishing are only logged, so the caller doesn't get to know if the message was sent.
     * @param exchangeName a String with the publish exchange name.
     * @param message the message. it cannot be null of course.
     * @exception MessageBusDriverException If the initial checks fail.
     */
    public void basicSend( String exchangeName, byte[] message ) throws MessageBusDriverException
    {
        // The outer try separates the two kinds of failure. A failed initial check is rethrown to
        // the caller, while a failure during publishing is only logged.
        try
        {
            // Checks run in order, destination first and then message, so only the first failing
            // check is reported.
            kAux.checkDestination( exchangeName );
            kAux.checkMessage( message );
            
            try
            {
                // A fresh PubSubBroadcastAuxiliary is built on every call, so no publishing state
                // carries over from one send to the next.
                PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary( this.connsTracker, this.resourcesManager, this.propertiesCache );
                aux.BasicSend( exchangeName, message );
            }
            catch( MessageBusDriverException e )
            {
                // publishing errors are logged, not rethrown.
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was a MessageBusDriver exception when we tried to perform a basicSend. "
                        + "Please, check it out. This is the info we gathered: " );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR CODE: " + e.CODE );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR SHORT DESCRIPTION: " + e.SHORT_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR LONG DESCRIPTION: " + e.LONG_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR exception message: " + e.getMessage( ) );
            }
        }
        // catches for the initial checks!
        catch( MessageBusDriverException e ) { throw e; }
        catch( Exception e )
        {
            // Any non MessageBusDriverException, including runtime ones, is swallowed here.
            // basicSend then returns normally, exactly as after a successful send.
            logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was an unknown exception, not controlled as a MessageBusDriverException. "
            		+ "We must protect the executing thread of the user app, otherwise the user app could have problems. Exception message: " + e.getMessage( ) );
        }
    }
    
    /**
     * This method is used to send messages to the provided exchange
     * returning <em>true</em> in case the message publishing had no problems
     * or <em>false</em> in case the publishing failed.
     * Publishing errors are not thrown, so the user app can decide
     * to re-publish the message if it wants to do so.
     * @param exchangeName a String with the publish exchange name.
     * @param message the message. it cannot be null of course.
     * @return this method returns true if the message was correctly published or false if there was some problem during the publishing.
     * @exception MessageBusDriverException is thrown ONLY if any of the basic checks fails, but the publishing won't throw any exception. 
     */
    public boolean extendedSend( String exchangeName, byte[] message ) throws MessageBusDriverException
    {
        // Same structure as basicSend, but the outcome is reported through the return value
        // instead of being hidden.
        try
        {
            kAux.checkDestination( exchangeName );
            kAux.checkMessage( message );
            
            try
            {
                PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary( this.connsTracker, this.resourcesManager, this.propertiesCache );
                aux.BasicSend( exchangeName, message );
                
                // True only means BasicSend returned without throwing.
                return true;
            }
            catch( MessageBusDriverException e )
            {
                // publishing errors are logged, not rethrown.
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was a MessageBusDriver exception when we tried to perform a basicSend. "
                        + "Please, check it out. This is the info we gathered: " );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR CODE: " + e.CODE );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR SHORT DESCRIPTION: " + e.SHORT_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR LONG DESCRIPTION: " + e.LONG_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR exception message: " + e.getMessage( ) );
                
                return false;
            }
        }
        // catches for the initial checks!
        catch( MessageBusDriverException e ) { throw e; }
        catch( Exception e )
        {
            logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was an unknown exception, not controlled as a MessageBusDriverException. "
            		+ "We must protect the executing thread of the user app, otherwise the user app could have problems. Exception message: " + e.getMessage( ) );
            
            // An unknown exception also yields false, so the caller can't tell it apart from a
            // publishing failure.
            return false;
        }
    }
    
    /**
     * Makes a Broadcast single get from the specified exchange.
     * @param exchangeName is the exchange from where the user app wants to pull messages.
     * @param timeout is the amount of milliseconds you want to wait for receiving the new message. After that
     * time, if no message arrives, the method will return null.
     * @return a byte array with the message on success or null if any problem happens or
     * no message has arrived during the timeout period.
     * @exception MessageBusDriverException is thrown if the checks don't go OK.
     */
    public byte[] singlePush( String exchangeName, Long timeout ) throws MessageBusDriverException
    {
        // Only the exchange name is checked; the timeout is handed on to the helper as given.
        try
        {
            kAux.checkDestination( exchangeName );

            PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary( this.connsTracker, this.resourcesManager, this.propertiesCache );
            
            try
            {
                // A null result can mean either that the timeout expired or, through the catch
                // below, that an error happened.
                return aux.NonDurableQueue_SinglePush( exchangeName, timeout );
            }
            catch( MessageBusDriverException e )
            {
                // errors while pulling are logged, not rethrown.
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was a MessageBusDriver exception when we tried to perform a singlePush. "
                        + "Please, check it out. This is the info we gathered: " );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR CODE: " + e.CODE );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR SHORT DESCRIPTION: " + e.SHORT_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR LONG DESCRIPTION: " + e.LONG_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR exception message: " + e.getMessage( ) );
                
                return null;
            }
        }
        // catches for the initial checks!
        catch( MessageBusDriverException e ) { throw e; }
        catch( Exception e )
        {
            logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was an unknown exception, not controlled as a MessageBusDriverException. "
            		+ "We must protect the executing thread of the user app, otherwise the user app could have problems. Exception message: " + e.getMessage( ) );
            
            return null;
        }
    }
    
    /**
     * This method starts a continuous push service on a non durable queue.
     * The incoming messages are piled up into the callback blocking queue
     * provided by the user application.<br><br>
     * If the subscription fails with an IllegalStateException or a
     * MessageBusDriverException, a faked subscription is created instead
     * and its result is returned.
     * @param exchangeName the "publish exchange" we wanna listen to.
     * @param resultsQueue a queue to pipe up any incoming results.
     * @return the consumer tag of the push subscription, the one of the faked
     * subscription, or null on an unknown exception.
     * @throws MessageBusDriverException if the initial checks fail.
     */
    public String startPush( String exchangeName, LinkedBlockingQueue<MessageBean> resultsQueue ) throws MessageBusDriverException
    {
        // Set to true only by the two subscription failure catches; every other path returns
        // before it is read.
        boolean fakeThePush = false;
        
        try
        {
            this.kAux.checkDestination( exchangeName );
            this.kAux.checkCallbackQueue( resultsQueue );
        
            PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary( this.connsTracker, this.resourcesManager, this.propertiesCache );
            try
            {
                // The subscribe banner is logged before the attempt, so it appears even when the
                // subscription then fails.
                this.logSubscribe( "PubSubBroadcast_NonDurableQueue_ContinuousPush" );
                return aux.NonDurableQueue_ContinuousPush( exchangeName, resultsQueue );
            }
            catch( IllegalStateException e )
            {
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was a IllegalStateException exception when we tried to start a push. "
                        + "Please, check it out. The exception message was: " + e.getMessage( ) );
                
                // An IllegalStateException doesn't reach the caller; it falls through to the faked
                // subscription below.
                fakeThePush = true;
            }
            catch( MessageBusDriverException e )
            {
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was a MessageBusDriver exception when we tried to start a push. "
                        + "Please, check it out. This is the info we gathered: " );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR CODE: " + e.CODE );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR SHORT DESCRIPTION: " + e.SHORT_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR LONG DESCRIPTION: " + e.LONG_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR exception message: " + e.getMessage( ) );
                
                // A MessageBusDriverException from the subscription is also turned into a faked
                // subscription rather than rethrown.
                fakeThePush = true;
            }

            // FAKE the push.
            if( fakeThePush )
            {
                // This local KernelAuxiliary shadows the field of the same name.
                KernelAuxiliary kAux = new KernelAuxiliary( );
                this.logSubscribe( "[FAKED!] PubSubBroadcast_NonDurableQueue_ContinuousPush" );
                // The returned tag is whatever fakeContinuousPush gives back. The caller gets a
                // consumer tag on both the real and the faked path.
                return kAux.fakeContinuousPush( null, exchangeName, "PubSubBroadcast_NonDurableQueue_ContinuousPush", resultsQueue, this.resourcesManager );
            }
            
        }
        // catches for the initial checks!
        catch( MessageBusDriverException e ) { throw e; }
        catch( Exception e )
        {
            logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was an unknown exception, not controlled as a MessageBusDriverException. "
            		+ "We must protect the executing thread of the user app, otherwise the user app could have problems. Exception message: " + e.getMessage( ) );
            
            return null;
        }

        // Reached only when neither the real nor the faked subscription returned. With the code
        // above the inner try always either returns or sets the flag.
        return null;
    }
    
    /**
     * Package level auxiliary method to re-start a push in a
     * Broadcast.NonDurable queue, keeping the consumerTag.
     * 
     * Failures of the initial checks are only logged.
     * MessageBusDriverExceptions are rethrown; any other exception
     * is wrapped into a MessageBusDriverException.
     * 
     * @param exchangeName
     * @param resultsQueue
     * @param clientOwnedConsumerTag
     * @throws MessageBusDriverException
     */
    void reStartPush( String exchangeName, LinkedBlockingQueue<MessageBean> resultsQueue, String clientOwnedConsumerTag ) throws MessageBusDriverException
    {
        // A failing initial check is only logged here, and execution goes on to the
        // re-subscription with the same arguments.
        try
        {
            try
            {
                this.kAux.checkDestination( exchangeName );
                this.kAux.checkCallbackQueue( resultsQueue );
            }
            catch( MessageBusDriverException e )
            {
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was a MessageBusDriver exception when we tried to RE-start a push, during the initial checks. "
                        + "Please, check it out. This is the info we gathered: " );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR CODE: " + e.CODE );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR SHORT DESCRIPTION: " + e.SHORT_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR LONG DESCRIPTION: " + e.LONG_DESCRIPTION );
                logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "ERROR exception message: " + e.getMessage( ) );
            }

            // The helper reference is cleared in the finally block whether or not the
            // re-subscription throws.
            PubSubBroadcastAuxiliary aux = new PubSubBroadcastAuxiliary( this.connsTracker, this.resourcesManager, this.propertiesCache );
            
            try
            {
                aux.NonDurableQueue_reContinuousPush( exchangeName, resultsQueue, clientOwnedConsumerTag );
            }
            finally { aux = null; }
        }
        catch( Exception e )
        {
            // Exceptions are dispatched by matching the simple class name, not the type. Any class
            // whose simple name contains one of these strings takes that branch.
            if( e.getClass( ).getSimpleName( ).contains( "MessageBusDriverException" ) ) { throw e; }
            else if( e.getClass( ).getSimpleName( ).contains( "IllegalStateException" ) )
            {
                MessageBusDriverException exception = MBDExceptionAccessor.getDefault( ).MessageBusDriverExceptionFacade(
                        "There was a IllegalStateException when we tried to RE-start a push. " +
                        "Please, check it out. The exception message was: " + e.getMessage( )
                        ,
                        BrCastNonDurables.className,
                        StackTraceInfo.getCurrentMethodName( ) );
                
                // An IllegalStateException during re-subscription is reported to the caller with
                // the CREATING_CHANNEL_CULPRIT_CONN error data.
                exception.CODE = Errors.CREATING_CHANNEL_CULPRIT_CONN.getCode( );
                exception.SHORT_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getShortDescription( );
                exception.LONG_DESCRIPTION = Errors.CREATING_CHANNEL_CULPRIT_CONN.getLongDescription( );
                
                throw exception;
            }
            else
            {
                MessageBusDriverException exception = MBDExceptionAccessor.getDefault( ).MessageBusDriverExceptionFacade(
                        "There was an undetermined exception when we tried to RE-start a push. " +
                        "The exception message is probably null, but just in case, here you have it: " + e.getMessage( )
                        ,
                        BrCastNonDurables.className,
                        StackTraceInfo.getCurrentMethodName( ) );
                
                // Every other exception is reported with the NULL_MESSAGE error data.
                exception.CODE = Errors.NULL_MESSAGE.getCode( );
                exception.SHORT_DESCRIPTION = Errors.NULL_MESSAGE.getShortDescription( );
                exception.LONG_DESCRIPTION = Errors.NULL_MESSAGE.getLongDescription( );
                
                throw exception;
            }
        }
    }
    
    /**
     * Cancels the consumer and closes the channel.<br><br>
     * A MessageBusDriverException is thrown only if the consumerTag check fails;
     * any other exception is logged.
     * @param consumerTag the consumer tag of the push subscription to stop.
     * @exception MessageBusDriverException If the consumerTag check fails.
     */
    public void stopPush( String consumerTag ) throws MessageBusDriverException
    {
        try
        {
        	// The consumer tag goes through the same check used for destination names.
        	kAux.checkDestination( consumerTag );

        	// A failure while cancelling is caught below and only logged.
        	this.resourcesManager.removeAndCancelConsumerAndChannel( consumerTag );
        }
        // catches for the initial checks!
        catch( MessageBusDriverException e ) { throw e; }
        catch( Exception e )
        {
            logger.error( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "There was an unknown exception, not controlled as a MessageBusDriverException. "
            		+ "We must protect the executing thread of the user app, otherwise the user app could have problems. Exception message: " + e.getMessage( ) );
        }
    }
}
