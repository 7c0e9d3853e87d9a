/*
 * Hands out DAOs that all share one pooled tenant connection, and controls that connection's
 * lifetime and transaction. A caller first opens a connection with beginConnectionScope, or with
 * beginConnectionScope_customIsolation to run under a chosen isolation level. It may then call
 * beginTransactionScope to turn off autocommit, use the DAOs from the create methods, and commit
 * with endTransactionScope. It ends with endConnectionScope, or with rollbackAndDisconnect on
 * failure. The _customIsolation begin and end methods go together, because only they save and
 * restore the isolation level in originalIsolationLevel.
 */
package com.syratec.gnipcn.persistence.db.jdbc.pooled.dao;

import com.syratec.gnipcn.exceptions.DAOFactoryException;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.AuthorAccountsDMLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.AuthorConceptDQLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.AuthorDMLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.MetaActionsDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.ProfileConceptDQLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.SocialItemsDataDMLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.SocialitemsDMLDAO;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;

import org.apache.log4j.Logger;

public class DAOFactory
{
  private final Logger logger = Logger.getLogger ( DAOFactory.class );
  
  /**
   * Used as the "DAOFactory#" prefix for messages that go straight to the logger instead of
   * through LoggingUtils.
   */
  private static final String className = DAOFactory.class.getSimpleName();
  private static final String logLineHeader = className + "#";
  
  /**
   * Singleton pool manager fetched once in the constructor; every begin method asks it for a
   * connection.
   */
  private TenantAccessManager connectionsPoolManager = null;
  /**
   * The one connection handed to every DAO this factory creates; it stays null until a begin
   * method succeeds.
   */
  private ODBCAccess wrappedConnection = null;
  /**
   * Set only by beginConnectionScope_customIsolation and read back only by
   * endConnectionScope_customIsolation; the plain scope methods leave it untouched.
   */
  private int originalIsolationLevel;
  
  public DAOFactory ()
  {    
    this.connectionsPoolManager = TenantAccessManager.getInstance();
  }
  
  // Support for connection scope
  
  public void beginConnectionScope ( long tenantId, boolean readOnlyTransaction )
  throws DAOFactoryException
  {
    String method = "beginConnectionScope";
    
    int connectionType;
    
    // The read/write choice only selects which connection type the pool manager is asked for; the
    // factory applies no other read-only setting.
    if ( readOnlyTransaction )
    {
      connectionType = TenantAccessManager.READ_CONNECTION;
    }
    else
    {
      connectionType = TenantAccessManager.WRITE_CONNECTION;
    }
    
    try
    {
      this.wrappedConnection = this.connectionsPoolManager.getODBCAccess ( tenantId, connectionType );
    }
    catch  (Exception e )
    {
      // A pool exception is logged and turned into null, so the single null check below raises the
      // same DAOFactoryException for both a thrown error and a null return.
      LoggingUtils.logError( e, logger, className, method, "when we tried to get a connection through the connections manager", null, true );
      this.wrappedConnection = null;
    }
    
    if ( this.wrappedConnection == null )
    {
      throw new DAOFactoryException ( "There was an internal error in the JDBCConnectionPool: we don't have a connection. The ODBCAccess object is null.", 
                                      className, method );
    }
  }
  
  /**
   * Same connection lookup as beginConnectionScope, then the current isolation level is saved and
   * the given level is applied; level is passed to setTransactionIsolation unchecked.
   */
  public void beginConnectionScope_customIsolation ( long tenantId, boolean readOnlyTransaction, int level )
  throws DAOFactoryException
  {
    String method = "beginConnectionScope_customIsolation";
    
    int connectionType;
    
    if ( readOnlyTransaction )
    {
      connectionType = TenantAccessManager.READ_CONNECTION;
    }
    else
    {
      connectionType = TenantAccessManager.WRITE_CONNECTION;
    }
    
    try
    {
      this.wrappedConnection = this.connectionsPoolManager.getODBCAccess ( tenantId, connectionType );
    }
    catch  (Exception e )
    {
      LoggingUtils.logError( e, logger, className, method, "when we tried to get a connection through the connections manager", null, true );
      this.wrappedConnection = null;
    }
    
    if ( this.wrappedConnection == null )
    {
      throw new DAOFactoryException ( "There was an internal error in the JDBCConnectionPool: we don't have a connection. The ODBCAccess object is null.", 
                                      className, method );
    }
    
    // Remember the current level so it can be restored when the scope ends; -1 signals a failure
    this.originalIsolationLevel = this.wrappedConnection.getTransactionIsolation ();
    
    if ( this.originalIsolationLevel == -1 )
    {
      // Disconnect is called before throwing, because the caller receives an exception instead of
      // an open scope and has nothing to end.
      this.wrappedConnection.Disconnect();
      throw new DAOFactoryException ( "There was an internal problem in the JDBC connection pool and "
          + "it was not possible to get the original transaction isolation level. ", className, method );
    }
    
    // setTransactionIsolation reports failure by returning false rather than throwing.
    if ( ! this.wrappedConnection.setTransactionIsolation ( level ) )
    {
      this.wrappedConnection.Disconnect();
      throw new DAOFactoryException ( "There was an internal problem in the JDBC connection pool and "
          + "it was not possible to set the transaction isolation level. ", className, method );
    }
  }
  
  /**
   * Does nothing when no connection was obtained, and only logs disconnect errors, so it can be
   * called unconditionally from cleanup code. It neither commits nor rolls back.
   */
  public void endConnectionScope()
  {
    if ( this.wrappedConnection != null )
    {
      try
      {
        this.wrappedConnection.Disconnect();
      }
      catch (Exception e )
      {
        LoggingUtils.logWarning( e, logger, className, "endConnectionScope", "when we tried to disconnect the wrapped connection (to close the underlying connection, "
            + "statements and result set)", null,  true );
      }
    }
  }
  
  public void endConnectionScope_customIsolation ()
  {
    String method = "endConnectionScope_customIsolation";
    
    if ( this.wrappedConnection != null )
    {
      // The saved level is put back before Disconnect; if that fails it is only warned about and
      // the disconnect still happens.
      if ( ! this.wrappedConnection.setTransactionIsolation ( this.originalIsolationLevel ) )
      {
        this.logger.warn( logLineHeader + method + ": there was a problem when we tried to return the transaction to its original "
            + "isolation level" );
      }
      
      try
      {
        this.wrappedConnection.Disconnect();
      }
      catch (Exception e )
      {
        LoggingUtils.logWarning( e, logger, className, method, "when we tried to disconnect the wrapped connection (to close the underlying connection, "
            + "statements and result set)", null,  true );
      }
    }
  }
  
  /**
   * Error-path cleanup: a failed rollback is logged and does not stop the disconnect that
   * endConnectionScope performs.
   */
  public void rollbackAndDisconnect()
  {
    if ( this.wrappedConnection != null )
    {
      try
      {
        // If rollback throws, the exception is only logged and the connection is still
        // disconnected below.
        this.wrappedConnection.rollback(); 
      }
      catch ( Exception e )
      {
        LoggingUtils.logWarning ( e, logger, className, "abortAll", "when we tried to rollback and then to disconnect the wrapped connection (to close the underlying connection, "
            + "statements and result set)", null,  true );
      }
      this.endConnectionScope();
    }
  }
  
  public void rollbackAndDisconnect_customIsolation()
  {
    if ( this.wrappedConnection != null )
    {
      try
      {
        this.wrappedConnection.rollback();
      }
      catch ( Exception e )
      {
        LoggingUtils.logWarning ( e, logger, className, "abortAll_customIsolation", "when we tried to rollback and then to disconnect the wrapped connection (to close the underlying connection, "
            + "statements and result set)", null,  true );
      }
      // Delegates so the isolation level is restored before the disconnect, also when rollback
      // throws.
      this.endConnectionScope_customIsolation ();
    }
  }
  
  // Support for transaction scope
  
  public void beginTransactionScope ()
  throws DAOFactoryException
  {
    // Needs a connection from a begin method; with autocommit off, statements run by the DAOs stay
    // uncommitted until endTransactionScope.
    String method = "beginTransactionScope";
    
    // If the wrapped connection is not null let's get the transaction started
    if ( this.wrappedConnection != null )
    {
      // setAutoCommit signals failure through its boolean result, which is turned into an
      // exception here.
      if ( ! this.wrappedConnection.setAutoCommit( false ) )
      {
        throw new DAOFactoryException ( "There was an internal problem in the JDBC connection pool and it was not possible to change the autoCommit state. ", 
                                        className, method );
      }
    }
    else
    {
      throw new DAOFactoryException  ( "We can't start a transaction because the wrapped connection (ODBCAccess object) is null. ", 
                                       className, method );
    }
  }
  
  /**
   * Only commits: autocommit is not switched back on and the connection stays open, so an end or
   * rollbackAndDisconnect call is still needed afterwards, also after a failed commit.
   */
  public void endTransactionScope () 
  throws DAOFactoryException 
  { 
    String method = "endTransactionScope";
    
    if ( this.wrappedConnection != null )
    {
      if ( ! this.wrappedConnection.commit () ) 
      { 
        throw new DAOFactoryException ( "There was an internal problem in the JDBC connection pool and it was not possible to commit the transaction. ", 
                                        className, method );
      }
    }
    else
    {
      throw new DAOFactoryException  ( "We can't commit the transaction because the wrapped connection (ODBCAccess object) is null. ", 
                                       className, method );
    }
  }
  
  // Factory methods
  
  public SocialitemsDMLDAO createSocialitemsDMLDAO()
  {
    // Each of the seven create methods follows this pattern: a new DAO bound to the current
    // connection, or null with an error log when no scope is open. A DAO keeps the connection
    // reference it was given, so it must not be used after the scope that created it ends.
    if ( this.wrappedConnection != null )
    {
      return ( new SocialitemsDMLDAO ( this.wrappedConnection ) );
    }
    else
    {
      this.logger.error( logLineHeader + 
          "createSocialitemsDMLDAO: the wrapped connection (ODBCAccess object) is null. We cannot provide the DAO. ");
      return ( null );
    }
  }
  
  public ProfileConceptDQLDAO createProfileConceptDQLDAO()
  {
    if ( this.wrappedConnection != null )
    {
      return ( new ProfileConceptDQLDAO ( this.wrappedConnection ) );
    }
    else
    {
      this.logger.error( logLineHeader + 
          "createProfileConceptDQLDAO: the wrapped connection (ODBCAccess object) is null. We cannot provide the DAO. ");
      return ( null );
    }
  }
  
  public SocialItemsDataDMLDAO createSocialItemsDataDMLDAO()
  {
    if ( this.wrappedConnection != null )
    {
      return ( new SocialItemsDataDMLDAO ( this.wrappedConnection ) );
    }
    else
    {
      this.logger.error( logLineHeader + 
          "createSocialItemsDataDMLDAO: the wrapped connection (ODBCAccess object) is null. We cannot provide the DAO. ");
      return ( null );
    }
  }
  
  public AuthorConceptDQLDAO createAuthorConceptDQLDAO()
  {
    if ( this.wrappedConnection != null )
    {
      return ( new AuthorConceptDQLDAO ( this.wrappedConnection ) );
    }
    else
    {
      this.logger.error( logLineHeader + 
          "createAuthorConceptDQLDAO: the wrapped connection (ODBCAccess object) is null. We cannot provide the DAO. ");
      return ( null );
    }
  }
  
  public AuthorDMLDAO createAuthorDMLDAO()
  {
    if ( this.wrappedConnection != null )
    {
      return ( new AuthorDMLDAO ( this.wrappedConnection ) );
    }
    else
    {
      this.logger.error( logLineHeader + 
          "createAuthorDMLDAO: the wrapped connection (ODBCAccess object) is null. We cannot provide the DAO. ");
      return ( null );
    }
  }
  
  public AuthorAccountsDMLDAO createAuthorAccountsDMLDAO()
  {
    if ( this.wrappedConnection != null )
    {
      return ( new AuthorAccountsDMLDAO ( this.wrappedConnection ) );
    }
    else
    {
      this.logger.error( logLineHeader + 
          "createAuthorAccountsDMLDAO: the wrapped connection (ODBCAccess object) is null. We cannot provide the DAO. ");
      return ( null );
    }
  }
  
  public MetaActionsDAO createMetaActionsDAO()
  {
    if ( this.wrappedConnection != null )
    {
      return ( new MetaActionsDAO ( this.wrappedConnection ) );
    }
    else
    {
      this.logger.error( logLineHeader + 
          "createMetaActionsDAO: the wrapped connection (ODBCAccess object) is null. We cannot provide the DAO. ");
      return ( null );
    }
  }
}
