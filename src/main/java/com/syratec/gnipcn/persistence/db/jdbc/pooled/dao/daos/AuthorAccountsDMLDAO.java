/*
 * Inserts one row into authoraccounts for an ExtendedAuthor, using the connection supplied by the
 * factory. The result has three states: true when exactly one row was inserted, null for result
 * code -3, and false for any other code or an exception.
 */
package com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos;

import com.syratec.gnipcn.pojos.ExtendedAuthor;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.ODBCAccess;

import org.apache.log4j.Logger;

public class AuthorAccountsDMLDAO
{
  private final Logger logger = Logger.getLogger ( AuthorAccountsDMLDAO.class );
  
  private static final String className = AuthorAccountsDMLDAO.class.getSimpleName();
  private static final String logLineHeader = className + "#";
  
  private ODBCAccess wrappedConnection = null;
  
  private static String insertAuthorAccount = "INSERT INTO authoraccounts(id,tenantId,type,user,fullname,imageURL,updateTime,personId,profileURL) "
    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
  
  public AuthorAccountsDMLDAO ( ODBCAccess wcon )
  {
    this.wrappedConnection = wcon;
  }
  
  public Boolean saveAuthorAccount ( ExtendedAuthor author )
  {
    String method = "saveAuthorAccount";
    
    // Update time is stored in whole seconds; for example 5999 ms becomes 5 after the long
    // division.
    Long updateTime = System.currentTimeMillis() / 1000;
    
    try
    {
      wrappedConnection.CreatePrepareStatement( insertAuthorAccount );
      
      wrappedConnection.SetField( 1, author.getId() );
      wrappedConnection.SetField( 2, author.getTenantId() );
      wrappedConnection.SetField( 3, author.getType() );
      wrappedConnection.SetField( 4, author.getHandleId() );
      wrappedConnection.SetField( 5, author.getHandleName() );
      wrappedConnection.SetField( 6, author.getImageURL() );
      wrappedConnection.SetField( 7, updateTime );
      // The author's own id is written again as personId, which is the column the author lookup
      // queries join accounts to authors on.
      wrappedConnection.SetField( 8, author.getId() );
      wrappedConnection.SetField( 9, author.getProfileURL() );
      
      int resultCode;
      
      resultCode = wrappedConnection.InsertUpdate();
      
      // Anything other than exactly one affected row is a failure; -3 alone maps to null so
      // callers can tell it apart from the false cases.
      if ( resultCode != 1 )
      {
        logger.error( logLineHeader + method + ": there was a problem when we executed the insert. "
            + "The code returned was: " + resultCode );
        
        if ( resultCode == -3 )
        {
          return ( null );
        }
        
        return ( false );
      }
    }
    catch ( Exception e )
    {
      LoggingUtils.logError( e, logger, className, method, "while inserting a record in the table 'authoraccounts'" , null, true );
      
      return ( false );
    }
    
    return ( true );
  }
  
}
