package com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos;

import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.ODBCAccess;

import org.apache.log4j.Logger;

/**
 * Runs session-level statements on the connection it is given. Because the setting is per session,
 * it holds only for that connection, not for the pool.
 */
public class MetaActionsDAO {
	// logging-related
	private final Logger logger = Logger.getLogger(MetaActionsDAO.class);
	private static final String className = MetaActionsDAO.class.getSimpleName();
	private static final String logLineHeader = className + "#";
	// to help to manage the wrapping out
	private ODBCAccess wrappedConnection = null;
	
	// here we hold all the constant queries
	private static String setConnLevel_InnoDB_TransactionLock_WaitTimeout = "SET innodb_lock_wait_timeout = ? "; 
	
	/**
	 * Public constructor
	 * 
	 * @param wcon: the wrapped connection
	 */
	public MetaActionsDAO(ODBCAccess wcon){
		this.wrappedConnection = wcon;
	}
	
	/**
	 * This method is to set the waiting period for transaction locks.
	 * 
	 * @param timeInSeconds: the timeout in seconds.
	 */
	public void setConnLevel_InnoDB_TransactionLock_WaitTimeout(int timeInSeconds){
		String method = "setConnLevel_InnoDB_TransactionLock_WaitTimeout";

		// Failures are logged and swallowed, so callers cannot tell whether the timeout took
		// effect, and the session keeps its previous value.
		try{
			// now we set all the data for the prepared statement
			wrappedConnection.CreatePrepareStatement(setConnLevel_InnoDB_TransactionLock_WaitTimeout);
			// The value is sent as a bound parameter, not concatenated into the SQL text.
			wrappedConnection.SetField(1, timeInSeconds);
			
			// we run the statement against the database (with a direct call)
			wrappedConnection.InsertUpdate();
		}catch(Exception e){
			LoggingUtils.logError(e, logger, className, method, "while setting the transaction lock wait timeout at the connection-session level to " + timeInSeconds + "." , null, true);
			return;
		}
	}
}
