package org.braretro.kernel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;
import org.braretro.properties.PropertiesCache;
import org.braretro.utils.StackTraceInfo;

/**
 * This class tracks the current set of available connections
 * at real time, and the effective publish and consume boxes.<br><br>
 * The favorite publish and consume boxes are read from the properties cache.
 * The effective boxes are the ones actually usable: the favorite ones when
 * available, otherwise another available connection.
 */
public final class ConnectionsTracker
{
    private static String className = ConnectionsTracker.class.getSimpleName( );
    private static Logger logger = Logger.getLogger( ConnectionsTracker.class );
    
    /**
     * Prefix for every log line of this class.
     */
    private static String logHeader = " MESSAGING MANAGEMENT LIBRARY: " + className + "#: ";
    
    private String favoritePublishBox = null;
    private String favoriteConsumeBox = null;
    
    /**
     * volatile because the getters read these without taking the modification locks.
     */
    private volatile String effectivePublishBox = null;
    private volatile String effectiveConsumeBox = null;
    
    /**
     * Copy-on-write sets let contains() and iteration run without the locks; iteration sees a
     * snapshot of the set.
     */
    private CopyOnWriteArraySet<String> availablePublishConnections = null;
    private CopyOnWriteArraySet<String> availableConsumeConnections = null;
    
    /**
     * Threads issuing modifications to the set of available connections
     * methods will be locked during the modification time.
     */
    private final Object publishConnsModificationLock = new Object( );
    /**
     * Protected, so unlike the publish lock it can be reached from elsewhere in the package.
     */
    protected final Object consumeConnsModificationLock = new Object( );
    
    
    /**
     * Auxiliary getter for asking for the current publish box.
     * @return
     */
    String getEffectivePublishBox( ) { return this.effectivePublishBox; }
    /**
     * Auxiliary getter for asking for the current consume box.
     * @return
     */
    String getEffectiveConsumeBox( ) { return this.effectiveConsumeBox; }
    
    /**
     * Must be called while holding publishConnsModificationLock, as publishConnectionIsDead does,
     * so the set can't change between the empty check and the pick.
     */
    private String getRandomAvailablePublishConn( )
    {
    	// the set may be empty when the last connection died.
    	if( this.availablePublishConnections.isEmpty( ) ) return null;
    	// we have at least 1 available. 
    	
        ArrayList<String> connsList = new ArrayList<String>( );
        
        Iterator<String> strIterator = this.availablePublishConnections.iterator( );
        while( strIterator.hasNext( ) ) { connsList.add( strIterator.next( ) ); }

        // Shuffling and then taking the first element gives a uniform random pick. For example,
        // with 3 connections each has a 1 in 3 chance.
        long seed = System.nanoTime( );
        Collections.shuffle( connsList, new Random( seed ) );
        
        return connsList.get( 0 );
    }
    
    /**
     * Must be called while holding consumeConnsModificationLock, as consumeConnectionIsDead does.
     */
    private String getRandomAvailableConsumeConn( )
    {
    	// the set may be empty when the last connection died.
    	if( this.availableConsumeConnections.isEmpty( ) ) return null;
    	// we have at least 1 available.
    	
        ArrayList<String> connsList = new ArrayList<String>( );
        
        Iterator<String> strIterator = this.availableConsumeConnections.iterator( );
        while( strIterator.hasNext( ) ) { connsList.add( strIterator.next( ) ); }

        long seed = System.nanoTime( );
        Collections.shuffle( connsList, new Random( seed ) );
        
        return connsList.get( 0 );
    }
    
    /**
     * Checks if the connection represented by the provided connection ID
     * is currently available to be used for publishing purposes.
     * @param connId the provided connection ID for which we	 
     * want to know if it is available or not.
     * @return true if it's available for publish purposes or
     * false if it's not available.
     */
    boolean isPublishConnectionAvailable( String connId )
    {
    	return this.availablePublishConnections.contains( connId );
    }
    
    /**
     * Checks if the connection represented by the provided connection ID
     * is currently available to be used for consume purposes.
     * @param connId the provided connection ID for which we	 
     * want to know if it is available or not.
     * @return true if it's available for consume purposes or
     * false if it's not available.
     */
    boolean isConsumeConnectionAvailable( String connId )
    {
    	return this.availableConsumeConnections.contains( connId );
    }
    
    /**
     * Adds the provided connection to the available set for publish actions.
     * It becomes the effective box if there were no available connections
     * or if it's the favorite publish box.
     * @param connId
     */
    void publishConnectionIsAvailable( String connId )
    {
        // Emptiness is tested before the add, so the first connection to arrive becomes effective
        // even if it isn't the favorite.
        synchronized( this.publishConnsModificationLock )
        {
            // if we didn't have effective, set it as effective!
            if( this.availablePublishConnections.isEmpty( ) ) { this.effectivePublishBox = connId; }

            this.availablePublishConnections.add( connId );
            
            // when we have our favorite box available, we
            // return back to the favorite mode!
            if( connId.equals( this.favoritePublishBox ) ) { this.effectivePublishBox = this.favoritePublishBox; }
        }

        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "*****************************************************************************" + " " );
        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "=> CURRENTLY EFFECTIVE PUBLISH BOX: " + this.effectivePublishBox );
        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "*****************************************************************************" + " " );
    }
    
    /**
     * Adds the provided connection to the available set for consume actions.
     * It becomes the effective box if there were no available connections
     * or if it's the favorite consume box. The returned code tells the caller
     * whether re-subscriptions are needed.
     * @param connId
     * @return "reSubscribeAll-cancelThem", "reSubscribeAll-dontCancelThem" or "dontReSubscribe".
     */
    String consumeConnectionIsAvailable( String connId )
    {
        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "The connection we're going to evaluate: " + connId );
        
        // The two flags map onto the return codes. Changed with earlier connections means
        // "cancelThem", changed from none means "dontCancelThem", and unchanged means
        // "dontReSubscribe".
        boolean changedEffective = false;
        boolean thereWereConns = true;
        
        synchronized( this.consumeConnsModificationLock )
        {
            // if we didn't have effective, set it as effective!
            if( this.availableConsumeConnections.isEmpty( ) )
            {
                this.effectiveConsumeBox = connId;
                changedEffective = true;
                thereWereConns = false;
            }

            this.availableConsumeConnections.add( connId );
            
            // when we have our favorite box available, we
            // return back to the favorite mode!
            if( connId.equals( this.favoriteConsumeBox ) )
            {
                this.effectiveConsumeBox = this.favoriteConsumeBox;
                changedEffective = true;
            }
        }

        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "*****************************************************************************" + " " );
        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "changedEffective? " + changedEffective );
        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "thereWereConns? " + thereWereConns );
        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "=> CURRENTLY EFFECTIVE CONSUME BOX: " + this.effectiveConsumeBox );
        logger.trace( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "*****************************************************************************" + " " );
        
        // Example: if the set already holds A and the favorite B arrives, both flags are true and
        // the result is "reSubscribeAll-cancelThem".
        if( changedEffective && thereWereConns )
        {
            return "reSubscribeAll-cancelThem";
        }
        else if( changedEffective && !thereWereConns )
        {
            return "reSubscribeAll-dontCancelThem";
        }
        else if( !changedEffective && thereWereConns )
        {
            return "dontReSubscribe";
        }
        else
        {
            // unreachable: having no connections always changes the effective box.
            return null;
        }
    }
    
    /**
     * Removes the dead connection from the set of available publish connections,
     * picking a random available one as effective if the dead one was effective.
     * @param connId
     */
    void publishConnectionIsDead( String connId )
    {
        boolean effectiveChanged = false;
    	
        synchronized( this.publishConnsModificationLock )
        {
            // Removing a connection that isn't in the set changes nothing.
            this.availablePublishConnections.remove( connId );
            
            if( connId.equals( this.effectivePublishBox ) )
            {
                // The effective box becomes null when no publish connections remain.
                this.effectivePublishBox = getRandomAvailablePublishConn( );
                
                if( this.effectivePublishBox != null ) { effectiveChanged = true; }
            }
        }
        
        // This read is outside the lock, so it may already reflect a change made by another
        // thread.
        if( this.effectivePublishBox == null ) { logger.warn( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "Attention: we run out of available publish connections." ); }
        
        if( effectiveChanged )
        {
            logger.warn( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "Attention: The effective publish connection HAS CHANGED. The new effective "
                    + "publish box is: " + this.effectivePublishBox );
        }
    }
    
    /**
     * Removes the dead connection from the set of available consume connections,
     * picking a random available one as effective if the dead one was effective.
     * @param connId
     * @return true if the effective consume box changed to another connection.
     */
    boolean consumeConnectionIsDead( String connId )
    {
        boolean effectiveChanged = false;
        
        synchronized( this.consumeConnsModificationLock )
        {
            this.availableConsumeConnections.remove( connId );
            
            // Only the death of the effective box triggers a new pick; other connections just
            // leave the set.
            if( connId.equals( this.effectiveConsumeBox ) )
            {
                this.effectiveConsumeBox = getRandomAvailableConsumeConn( );
                
                if( this.effectiveConsumeBox != null ) { effectiveChanged = true; }
            }
        }
        
        if( this.effectiveConsumeBox == null )
        {
            logger.warn( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "Attention: we run out of available consume connections."
            		+ " For the moment we cannot try to resubscribe the existent subscriptions, if there were any. " );
        }
        
        if( effectiveChanged )
        {
            logger.warn( logHeader + StackTraceInfo.getCurrentMethodName( ) + ": " + "Attention: The effective consume connection HAS CHANGED. We will try to RE-SUBSCRIBE "
                    + "all the existent listening actions (if any) using the new selected connection. The new effective consume box is: " + this.effectiveConsumeBox );
        }
        
        // Returns false both when a non-effective connection died and when no consume connection
        // is left.
        return effectiveChanged;
    }
    
    /**
     * Favorites are read once at construction; later changes in the properties cache are not seen.
     */
    protected ConnectionsTracker( PropertiesCache propsCache )
    {
        this.favoritePublishBox = propsCache.getFavoritePublishBox( );
        this.favoriteConsumeBox = propsCache.getFavoriteConsumeBox( );
        
        this.availablePublishConnections = new CopyOnWriteArraySet<String>( );
        this.availableConsumeConnections = new CopyOnWriteArraySet<String>( );
    }
}
