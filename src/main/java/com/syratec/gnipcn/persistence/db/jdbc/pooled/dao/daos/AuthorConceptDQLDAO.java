/*
 * Read-only queries over author data on the connection supplied by the factory. They look up a
 * person and the person's account types by fullname within a tenant, check whether an author name
 * exists, and load two lookup tables of contact-field ids. Every method returns null when an
 * exception is thrown, so callers can tell a failure from an empty result.
 */
package com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos;

import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.ODBCAccess;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class AuthorConceptDQLDAO
{
  private final Logger logger = Logger.getLogger ( AuthorConceptDQLDAO.class );
  
  private static final String className = AuthorConceptDQLDAO.class.getSimpleName();
  private static final String logLineHeader = className + "#";
  
  private ODBCAccess wrappedConnection = null;
  
  /**
   * The subquery finds the person ids that own an account with the given fullname in the tenant
   * and whose author is not deleted. The outer query then lists every account of those persons,
   * newest first; checkAuthorExistence keeps the first, newest, row of each type.
   */
  private String checkAuthorExistence = "SELECT aacc.personId as pId,aacc.type,au.firstName,au.lastName,au.email,au.influenceScore,au.spamScore,au.enterpriseScore,au.gender,au.birthday,"
    + "au.timezone,au.locale,au.locationName,au.bio "
    + "FROM authoraccounts aacc "
    + "INNER JOIN author au "
    + "ON aacc.personId = au.personId "
    + "INNER JOIN ( "
    + "SELECT aacc.personId FROM authoraccounts aacc INNER JOIN author au "
    + "ON aacc.personId = au.personId "
    + "WHERE ( aacc.tenantId = ? AND aacc.fullname = ? AND au.deletionTime = 0 ) ) as tPersonId "
    + "ON aacc.personId = tPersonId.personId "
    + "ORDER BY aacc.updateTime DESC";
  
  /**
   * Exact match on tenant and name; only the presence of a row matters.
   */
  private String doubleCheckAuthorExistence = "SELECT id FROM author WHERE ( tenantId = ? AND name = ? )";
  
  private String getSccContactsFields = "SELECT field_id, field_name FROM contact_fields";
  
  /**
   * Each row gives a tenant, a field name and a field id; getVccCustomContactsFields groups the
   * rows by tenant.
   */
  private String getVccCustomContactsFields = "SELECT tenantId, fieldName, fieldId FROM vcc_dynamicfields_ids_4gnip";
  
  public AuthorConceptDQLDAO ( ODBCAccess wcon )
  {
    this.wrappedConnection = wcon;
  }
  
  /**
   * The returned map holds one person id key mapped to the distinct account types found, plus the
   * fixed key "author-extra-info" mapped to a one-element list with JSON-style author text. No
   * rows give an empty map and an exception gives null. The person is taken from the newest row
   * overall, unless some row's type matches activitySource, in which case the newest matching
   * person replaces it.
   */
  public HashMap<String,ArrayList<String>> checkAuthorExistence ( long tenantId, String handleName, 
      String handleId, String activitySource )
  {
    String method = "checkAuthorExistence";
    
    logger.info( logLineHeader + method + ": we are going to check the existence of the author that carries the 'handleName' [" + handleName + "] " + 
        "for the tenant [" + tenantId + "]. " );
    
    HashMap<String,ArrayList<String>> resultMap = new HashMap<>();
    
    ArrayList<String> sourcesList = null;
    
    try
    {
      wrappedConnection.CreatePrepareStatement( checkAuthorExistence );
      
      wrappedConnection.SetField( 1, tenantId );
      wrappedConnection.SetField( 2, handleName );
    
      ResultSet r = wrappedConnection.Select();
      
      boolean first = true;
      
      String auxPersonId = null;
      String personIdToPrivilege = null;
      String extraInfo = null;
      ArrayList<String> extraInfoList = null;
      ArrayList<String> extraInfoListToPrivilege = null;
      String extraInfoToPrivilege = null;
      ArrayList<String> auxInfoListPointer = null;
      
      while ( r.next() )
      {
        // If the account type matches the activity source, privilege that author's info (the newest
        // such account's)
        if ( personIdToPrivilege == null && r.getString( 2 ) != null && r.getString( 2 ).trim().equalsIgnoreCase( activitySource.trim() ) )
        {
          // If the result is valid
          if ( r.getString( 1 ) != null && ! r.getString( 1 ).trim().equals( "-1" ) )
          {
            personIdToPrivilege = r.getString( 1 );
            // String columns are wrapped in quotes and numeric ones are not, so a null column
            // becomes the text null, inside quotes for the quoted fields.
            extraInfoToPrivilege = "{ " + 
                "\"firstname\": \"" + r.getString( 3 )+ "\"," + 
                "\"lastName\":\"" + r.getString( 4 ) + "\"," + 
                "\"email\":\"" + r.getString( 5 ) + "\"," + 
                "\"influenceScore\":" + r.getString( 6 ) + "," + 
                "\"spamScore\":" + r.getString( 7 ) + "," + 
                "\"enterpriseScore\":" + r.getString( 8 )+ "," + 
                "\"gender\":" + r.getString( 9 ) + "," + 
                "\"birthday\":" + r.getString( 10 ) + "," + 
                "\"timezone\":\"" + r.getString( 11 ) + "\"," + 
                "\"locale\":\"" + r.getString( 12 ) + "\"," + 
                "\"bio\":\"" + r.getString( 14 )+ "\"" + "}";
            
            extraInfoListToPrivilege = new ArrayList<>();
            extraInfoListToPrivilege.add( extraInfoToPrivilege );
          }
        }
        
        // The newest row of all fixes the candidate person key and the default extra info; later
        // rows only add their types to that person's list.
        if ( first )
        {
          sourcesList = new ArrayList<>();
          sourcesList.add( r.getString( 2 ) );
          
          auxPersonId = r.getString( 1 ); // Remember the person for this account
          
          // Put the canditate account
          resultMap.put( auxPersonId, sourcesList );
          
          extraInfoList = new ArrayList<>();
          
          extraInfo = "{ " + 
              "\"firstname\": \"" + r.getString( 3 )+ "\"," + 
              "\"lastName\":\"" + r.getString( 4 ) + "\"," + 
              "\"email\":\"" + r.getString( 5 ) + "\"," + 
              "\"influenceScore\":" + r.getString( 6 ) + "," + 
              "\"spamScore\":" + r.getString( 7 ) + "," + 
              "\"enterpriseScore\":" + r.getString( 8 )+ "," + 
              "\"gender\":" + r.getString( 9 ) + "," + 
              "\"birthday\":" + r.getString( 10 ) + "," + 
              "\"timezone\":\"" + r.getString( 11 ) + "\"," + 
              "\"locale\":\"" + r.getString( 12 ) + "\"," + 
              "\"bio\":\"" + r.getString( 14 )+ "\"" + "}";
          
          extraInfoList.add( extraInfo );
          
          resultMap.put( "author-extra-info", extraInfoList );
          
          first = false;
        }
        else if ( ! resultMap.get( auxPersonId ).contains( r.getString( 2 ) ) )
        {
          // Add the types of the rest of the accounts, once each
          resultMap.get( auxPersonId ).add( r.getString( 2 ) );
        }
      }
      
      // Change person id if needed, privileging the account that matches the activity source
      if ( personIdToPrivilege != null &&  ! personIdToPrivilege.trim().equals( auxPersonId.trim() ) )
      {
        // Get the current list
        auxInfoListPointer = resultMap.get( auxPersonId );
        
        // Remove the element with the previous personId
        resultMap.remove( auxPersonId );
        
        // Put the new element (privileged by replacing the previous one)
        resultMap.put( personIdToPrivilege, auxInfoListPointer );
        
        // Add the extra info to privilege that personId
        resultMap.put( "author-extra-info", extraInfoListToPrivilege );
      }
      
      return ( resultMap );
    }
    catch ( Exception e )
    {
      LoggingUtils.logError( e, logger, className, method, "while checking the existence of the author '" 
          + handleName + "' in the tenant '" + tenantId + "' ", null, true );
      
      return ( null );
    }
  }
  
  /**
   * Returns true if at least one matching row exists, false if none, and null on an exception.
   */
  public Boolean doubleCheckAuthorExistence ( long tenantId, String name )
  {
    String method = "doubleCheckAuthorExistence";
    
    logger.info( logLineHeader + method + ": we are going to double check the existence of the author that carries the 'name' [" + name + "] " + 
        "for the tenant [" + tenantId + "]. " );
    
    try
    {
      wrappedConnection.CreatePrepareStatement( doubleCheckAuthorExistence );
      
      wrappedConnection.SetField( 1, tenantId );
      wrappedConnection.SetField( 2, name );
    
      ResultSet r = wrappedConnection.Select();
      
      if ( r.next() )
      {
        return ( true );
      }

      return ( false );
    }
    catch ( Exception e )
    {
      LoggingUtils.logError( e, logger, className, method, "while double checking the existence of the author '" 
          + name + "' in the tenant '" + tenantId + "' ", null, true );
      
      return ( null );
    }
  }
  
  public HashMap<String,String> getSccContactsFields ()
  {
    String method = "getSccContactsFields";
    
    logger.info( logLineHeader + method + ": we are going to get the current list of SCC's fields' id's and fields' names, "
        + "from 'contact_fields'." );
    
    // On a duplicate field_name, the field_id of the later row replaces the earlier one.
    HashMap<String,String> names_Ids = null; // name -> id

    try
    {
      wrappedConnection.CreatePrepareStatement( getSccContactsFields );
    
      ResultSet r = wrappedConnection.Select();
      names_Ids = new HashMap<>();
      
      while ( r.next() )
      {
        names_Ids.put( r.getString( 2 ), r.getString( 1 ) );
      }
      
      // An empty table is only logged; the empty map is still returned, unlike the null returned
      // on an exception.
      if ( names_Ids.isEmpty() )
      {
        logger.error( logLineHeader + method + ": there are no mappings in the table 'contact_fields'. That should "
            + "not happen ever. " );
      }
      
      return ( names_Ids );
    }
    catch ( Exception e )
    {
      LoggingUtils.logError( e, logger, className, method, "while getting the current list of SCC's fields' id's and "
          + "fields' names from 'contact_fields'.", null, true );
      
      return ( null );
    }
  }
  
  public HashMap<String,HashMap<String,String>> getVccCustomContactsFields ()
  {
    String method = "getVccCustomContactsFields";
    
    logger.info( logLineHeader + method + ": we are going to get the current list of tenants, custom vcc fields and their "
        + "id's from 'vcc_dynamicfields_ids_4gnip'." );
    
    String current_tenant = null;
    HashMap<String,String> tmp_inner_map = null; // fieldName -> fieldId
    HashMap<String,HashMap<String,String>> tenants_Names_Ids = null; // tenant -> fieldName -> fieldId

    try
    {
      wrappedConnection.CreatePrepareStatement( getVccCustomContactsFields );
    
      ResultSet r = wrappedConnection.Select();
      
      // Sentinel that no trimmed tenant value is expected to equal, so the first row opens a new
      // tenant map.
      current_tenant = "-99fakefoo";
      tenants_Names_Ids = new HashMap<>();
      
      // The query has no ORDER BY, so a tenant may reappear later: its rows then go on into the
      // inner map it already has.
      while ( r.next() )
      {
        // If we are talking about a new tenant
        if ( ! r.getString( 1 ).trim().equals( current_tenant ) )
        {
          // Insert the inner map
          if ( tmp_inner_map != null )
          {
            // The map of the tenant just finished is stored before switching, because maps are
            // only written back on a tenant change or after the loop.
            tenants_Names_Ids.put( current_tenant, tmp_inner_map );
          }
          
          current_tenant = r.getString( 1 ).trim();
          // Worked case: rows T1/a, T2/b, T1/c. T1 gets {a} and is stored when T2 starts, T2 gets
          // {b}, and the return to T1 reuses {a} and adds c. The final put after the loop then
          // stores T1 as {a, c}.
          tmp_inner_map = tenants_Names_Ids.getOrDefault( current_tenant, new HashMap<>() );
        }
        
        // Every column is trimmed, so a null in any of them throws, and the whole method then
        // returns null.
        tmp_inner_map.put( r.getString( 2 ).trim(), r.getString( 3 ).trim() );
      }
      
      // Insert the last map
      if ( tmp_inner_map != null )
      {
        tenants_Names_Ids.put( current_tenant, tmp_inner_map );
      }
      
      if ( tenants_Names_Ids.isEmpty() )
      {
        logger.error( logLineHeader + method + ": there are no mappings in the view 'vcc_dynamicfields_ids_4gnip'. That should "
            + "not happen ever. " );
      }
      
      return ( tenants_Names_Ids );
    }
    catch ( Exception e )
    {
      LoggingUtils.logError( e, logger, className, method, "while getting the current list of tenants, custom vcc fields and their "
          + "id's from 'vcc_dynamicfields_ids_4gnip'.", null, true );
      
      return ( null );
    }
  }
}
