/*
 * Inserts one row into the author table from an ExtendedAuthor, using the connection supplied by
 * the factory. It follows the same convention as the account insert: true when exactly one row was
 * inserted, null for result code -3, and false for any other code or an exception.
 */
package com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos;

import com.syratec.gnipcn.pojos.ExtendedAuthor;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.ODBCAccess;

import org.apache.log4j.Logger;

public class AuthorDMLDAO
{
  private final Logger logger = Logger.getLogger ( AuthorDMLDAO.class );
  
  private static final String className = AuthorDMLDAO.class.getSimpleName();
  private static final String logLineHeader = className + "#";
  
  private ODBCAccess wrappedConnection = null;
  
  private static String insertAuthor = 
    "INSERT INTO author(id,tenantId,name,firstName,middleName,lastName,email,"
    + "influenceScore,birthday,gender,timezone,locale,locationName,personId,bio) "
    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
  
  public AuthorDMLDAO ( ODBCAccess wcon )
  {
    this.wrappedConnection = wcon;
  }
  
  public Boolean saveAuthor ( ExtendedAuthor author )
  {
    String method = "saveAuthor";
    
    try
    {
      wrappedConnection.CreatePrepareStatement( insertAuthor );
      
      wrappedConnection.SetField( 1, author.getId() );
      wrappedConnection.SetField( 2, author.getTenantId() );
      // The name column is the one that doubleCheckAuthorExistence matches on, together with the
      // tenant id.
      wrappedConnection.SetField( 3, author.getName() );
      wrappedConnection.SetField( 4, author.getFname() );
      wrappedConnection.SetField( 5, author.getMname() );
      wrappedConnection.SetField( 6, author.getLname() );
      wrappedConnection.SetField( 7, author.getEmail() );
      wrappedConnection.SetField( 8, author.getInfluenceScore() ); 
      wrappedConnection.SetField( 9, author.getBirthDate() );
      wrappedConnection.SetField( 10, author.getGender() );
      wrappedConnection.SetField( 11, author.getTimezone() );
      wrappedConnection.SetField( 12, author.getLocale() );
      wrappedConnection.SetField( 13, author.getLocationName() );
      // As in the account insert, the author id also fills personId, which links this row to its
      // authoraccounts rows in the lookup queries.
      wrappedConnection.SetField( 14, author.getId() );
      wrappedConnection.SetField( 15, author.getBio() );
      
      int resultCode;
      
      resultCode = wrappedConnection.InsertUpdate();
      
      // Only a count of exactly one counts as success; -3 is returned as null to keep it apart
      // from the other failures, which return false.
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
      LoggingUtils.logError( e, logger, className, method, "while inserting a record in the table 'author'" , null, true );
      
      return ( false );
    }
    
    return ( true );
  }
}
