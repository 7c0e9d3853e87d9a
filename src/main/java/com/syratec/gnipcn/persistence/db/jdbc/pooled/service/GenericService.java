package com.syratec.gnipcn.persistence.db.jdbc.pooled.service;

import com.syratec.gnipcn.exceptions.DAOFactoryException;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.DAOFactory;
import com.syratec.gnipcn.utils.LoggingUtils;

import org.apache.log4j.Logger;

/**
 *	This class provides the basic structure to create generic Services.
 *	Every Service inherits from this class.
 *
 */
public class GenericService 
{
	
	//Class Variables
	protected Logger logger = null;

	//Service Variables	
	protected String className = null;
	/**
	 * Built by each subclass as className + "#" and put in front of every log line, e.g.
	 * "ItemsService#saveItemsList: ...".
	 */
	protected String logLineHeader = null;
	
	/**
	 * Stays null until a subclass constructor assigns it, so every method here depends on the
	 * subclass having set it.
	 */
	protected DAOFactory daoFactory = null;
	
	//Constructor
	protected GenericService()
	{
		
	}
	
	
	/*************		General methods	*************/
	
	/**
	 * This method manages the connection creation through the daoFactory.
	 * It also manages the creation of the connectionWrapper to embed the proper connection in it.
	 * 
	 * @param theTenantId
	 * @param methodName : method which invoques this one.
	 * 
	 * @return if everything was as expected
	 * 					true, and we should be able to work
	 * 					false otherwise
	 */
	protected boolean connect(long theTenantId, String methodName)
	{
		// On false the caller must not call disconnect(), because no scope was opened.
		try
		{
			// Passes true, where connectAndStartTransaction passes false for the same argument.
			// Pair this call with disconnect(), not the _customIsolation variant.
			daoFactory.beginConnectionScope(theTenantId, true);
		}
		catch(DAOFactoryException dfe)
		{
			LoggingUtils.logError(
					dfe, 
					logger, 
					className, 
					methodName, 
					"when we tried to obtain a wrapped connection (ODBCAccess object)", 
					null, 
					true);
			return false;
		}
		return true;
	}
	
	/**
	 * This method manages disconnecting through the daoFactory.
	 * 
	 * @return always true
	 */
	protected boolean disconnect()
	{
		// Must mirror connect(). Do not use it after connect_customIsolation, which has its own
		// matching end method.
		daoFactory.endConnectionScope();//disconnecting the connection obtained at beginScope
		return true;
	}
	
	
	/**
	 * 
	 * This method manages the connection creation through the daoFactory.
	 * It also manages the creation of the connectionWrapper to embed the proper connection in it.
	 * 
	 * <b>The transaction's isolation level can be set by the caller.</b>
	 * 
	 * 
	 * @param theTenantId
	 * @param methodName : method which invoques this one.
	 * @param transactionIsolationLevel
	 * @return
	 * 			True if everything was as expected.
	 * 			False otherwise.
	 */
	protected boolean connect_customIsolation(long theTenantId, String methodName, int transactionIsolationLevel)
	{
		try
		{
			// The level is handed through without checking. Callers pass java.sql.Connection
			// constants such as TRANSACTION_SERIALIZABLE.
			daoFactory.beginConnectionScope_customIsolation(theTenantId, true, transactionIsolationLevel);
		}
		catch(DAOFactoryException dfe)
		{
			LoggingUtils.logError(
					dfe, 
					logger, 
					className, 
					methodName, 
					"when we tried to obtain a wrapped connection (ODBCAccess object)", 
					null, 
					true);
			return false;
		}
		return true;
	}
	

	/**
	 * This method manages disconnecting from a connection with a custom transaction's isolation level, through the daoFactory.
	 * 
	 * @return always true
	 */
	protected boolean disconnect_customIsolation()
	{
		// Only matches connect_customIsolation. Mixing the plain and custom begin/end calls would
		// close a different scope.
		daoFactory.endConnectionScope_customIsolation();//disconnecting the connection obtained at beginScope
		return true;
	}




	/**
	 * This method manages the connection creation and disabling the AutoCommit in order to use Transaction techniques.
	 * It also manages the creation of the connectionWrapper to embed the proper connection, and disable the automatic commit mode in MySql.
	 * 
	 * If it does not raise an exception, we can assume the connection already exists and it's possible 
	 * to carry on the operations we need without further checking. Besides, we can assume the autoCommit was set to off.
	 * 
	 * @param theTenantId
	 * @param methodName : the calling method.
	 * @return if everything was as expected
	 * 					true, and we should be able to work
	 * 					false otherwise
	 */
	protected boolean connectAndStartTransaction(long theTenantId, String methodName)
	{
		
		try
		{
			// Passes false, unlike connect(), because a transaction scope is opened on this
			// connection right after.
			daoFactory.beginConnectionScope(theTenantId, false);
		}
		catch(DAOFactoryException dfe)
		{
			LoggingUtils.logError(
					dfe, 
					logger, 
					className, 
					methodName, 
					"when we tried to obtain a wrapped connection (ODBCAccess object)", 
					null, 
					true);
			return false;
		}
		
		try
		{
			// Runs only after the connection scope is open. It cannot start without one.
			daoFactory.beginTransactionScope();//Starting a transaction scope/session. Disabling auto commit.
		}
		catch(DAOFactoryException dfe)
		{
			LoggingUtils.logError(
					dfe, 
					logger, 
					className, 
					methodName, 
					"when we tried to change the autoCommit state to initiate a transaction", 
					null, 
					true);
			// The caller gets false and will not clean up, so the connection opened above must be
			// released here. Otherwise it would stay open.
			daoFactory.endConnectionScope();
			return false;
		}
		
		return true;
	}
	
	

	   /**
     * This method only commits the current transaction and calls to disconnect.
     * 
     * This method should be used in case we had invoqued {@link connectAndStartTransaction methodName}.
     * 
     * @param methodName : the calling method.
     * @return if everything was as expected
     *             true
     *             false otherwise
     */
    protected boolean endTransactionAndDisconnect(String methodName)
    {
        // Commit comes first and the connection scope is closed afterwards. Closing first would
        // leave nothing to commit on.
        try
        {
            //To end a transaction, we only commit.
            daoFactory.endTransactionScope();
        }
        catch(DAOFactoryException dfe)
        {
            LoggingUtils.logError(
                    dfe, 
                    logger, 
                    className, 
                    methodName, 
                    "when we tried to commit the transaction. Please, check the database.", 
                    null, 
                    true);
            
            // The connection is released even when the commit fails, so a failed commit never
            // keeps it open. The caller only sees false.
            daoFactory.endConnectionScope();//disconnecting the connection obtained at begin scope
            return false;
        }
        
        daoFactory.endConnectionScope(); //disconnecting the connection obtained at begin scope
        return true;
    }
	
	
	
	/**
	 * Same sequence as connectAndStartTransaction, but with a caller-chosen isolation level. End
	 * it only with endTransactionAndDisconnect_customIsolation or
	 * rollbackAndDisconnect_customIsolation.
	 */
	protected boolean connectAndStartTransaction_customIsolation(long theTenantId, String methodName, int transactionIsolationLevel)
	{
		try
		{
			daoFactory.beginConnectionScope_customIsolation(theTenantId, false, transactionIsolationLevel);
		}
		catch(DAOFactoryException dfe)
		{
			LoggingUtils.logError(
					dfe, 
					logger, 
					className, 
					methodName, 
					"when we tried to obtain a wrapped connection (ODBCAccess object)", 
					null, 
					true);
			return false;
		}
		
		try
		{
			daoFactory.beginTransactionScope();//Starting a transaction scope/session. Disabling auto commit for the connection.
		}
		catch(DAOFactoryException dfe)
		{
			LoggingUtils.logError(
					dfe, 
					logger, 
					className, 
					methodName, 
					"when we tried to change the autoCommit state to initiate a transaction", 
					null, 
					true);
			// Uses the custom end call because the scope was opened with
			// beginConnectionScope_customIsolation.
			daoFactory.endConnectionScope_customIsolation();//disconnecting the connection obtained at beginScope
			return false;
		}
		
		return true;
	}

	
	
     /**
     * This method only commits the current transaction and calls to disconnect.
     * 
     * This method should be used in case we had invoqued {@link connectAndStartTransaction_customIsolation methodName}.
     * 
     * @param methodName : the calling method.
     * @return if everything was as expected
     *             true
     *             false otherwise
     */
    protected boolean endTransactionAndDisconnect_customIsolation(String methodName)
    {
        try
        {
            //To end a transaction, we only commit.
            daoFactory.endTransactionScope();
        }
        catch(DAOFactoryException dfe)
        {
            LoggingUtils.logError(
                    dfe, 
                    logger, 
                    className, 
                    methodName, 
                    "when we tried to commit the transaction. Please, check the database.", 
                    null, 
                    true);
            
            // Releases the custom-isolation connection on both the failure and the success path.
            daoFactory.endConnectionScope_customIsolation();//disconnecting the connection obtained at begin scope
            return false;
        }
        
        daoFactory.endConnectionScope_customIsolation(); //disconnecting the connection obtained at begin scope
        return true;
    }

	
	/**
	 * This method releases resources by rollback the current transaction. 
	 * 
	 * This method should be used in case we had invoqued {@link connectAndStartTransaction methodName}.
	 * 
	 * 
	 * @return always true
	 */
	protected boolean rollbackAndDisconnect()
	{
		// Rolling back and disconnecting happen in a single factory call, so callers must not also
		// call disconnect().
		daoFactory.rollbackAndDisconnect();
		return true;
	}
	

	/**
	 * This method releases resources by rollback the current transaction. 
	 * 
	 * This method should be used in case we had invoqued {@link connectAndStartTransaction_customIsolation methodName}.
	 * 
	 * 
	 * @return always true
	 */
	protected boolean rollbackAndDisconnect_customIsolation()
	{
		// The counterpart for scopes opened with connectAndStartTransaction_customIsolation.
		daoFactory.rollbackAndDisconnect_customIsolation();
		return true;
	}
	
}//end of GenericService Class
