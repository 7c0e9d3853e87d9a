/*
 * Holds one JDBC Connection plus at most one plain Statement, one PreparedStatement and one
 * ResultSet, and wraps them in calls that log failures and return flags or codes instead of
 * throwing. The connection arrives through setConnection or a Connect method; callers then prepare
 * a statement, bind parameters with SetField, run Select, InsertUpdate or addBatch and
 * executeBatch, and finish with Disconnect. Each new statement or query closes the previous one of
 * its kind first, so a ResultSet returned earlier becomes unusable once the next Select runs.
 */
package com.re.common;

import com.mysql.jdbc.exceptions.MySQLIntegrityConstraintViolationException;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ODBCAccess {
	
    /**
     * Query and transaction methods return their failure value when this is null.
     */
    Connection conn = null;
    Statement stm = null;
    ResultSet rst = null;
    PreparedStatement ps = null;
    /**
     * Label reported by getConnectedTo; only setConnection assigns it, and the Connect methods
     * leave it as it was.
     */
    String connectedTo;
	  
	  
	public String getConnectedTo() {
		return connectedTo;
	}
	
	public void setConnection(Connection conn, String connectedTo) {
		    this.conn = conn;
		    this.connectedTo = connectedTo;
	}
	
	/**
	 * Returns -1 both when there is no open connection and when the driver call throws, so a
	 * caller cannot tell these cases apart.
	 */
	public int getTransactionIsolation() {
		
		try {
			 if(conn == null || conn.isClosed()) 
				 return -1;
			  
			return conn.getTransactionIsolation();
			
		}
		catch(Exception e) {
		   LoggerI log = Log5jImp.getInstance();
	       log.exception(e, "EXCEPTION: ODBCAccess:getTransactionIsolation ");	
		}	
		return -1;
	}
	
	/**
	 * The level is passed through unchecked; the driver decides whether it is valid, and a
	 * rejection is logged and reported as false.
	 */
	public boolean setTransactionIsolation(int level) {
		try {
			 if(conn == null || conn.isClosed()) 
				 return false;
			  
			 conn.setTransactionIsolation(level);
			 return true;
		} 
		catch(Exception e) {
		      LoggerI log = Log5jImp.getInstance();
		      log.exception(e, "EXCEPTION: ODBCAccess:setTransactionIsolation " +
		      		"setTransactionIsolation[%s] ", level);	
		      return false;
		}
	 }
	public boolean setAutoCommit(boolean autoCommit) {
		try {
			 if(conn == null || conn.isClosed()) 
				 return false;
			  
			 conn.setAutoCommit(autoCommit);
			 return true;
		} 
		catch(Exception e) {
		      LoggerI log = Log5jImp.getInstance();
		      log.exception(e, "EXCEPTION: ODBCAccess:setAutoCommit " +
		      		"setAutoCommit[%s] ", autoCommit);	
		      return false;
		}
	 }
	
       /**
        * Gives the flag as the string true or false, or null when there is no open connection or
        * the call fails; commit and rollback rely on that null.
        */
       public String getAutoCommit() {
          try {
		     if(conn == null || conn.isClosed()) 
			    return null;		    	
			  
		     return String.valueOf(conn.getAutoCommit());
          } 
          catch(Exception e) {
		      LoggerI log = Log5jImp.getInstance();
		      log.exception(e, "EXCEPTION: ODBCAccess:getAutoCommit");	
		      return null;
          }
      }

     /**
      * Commits only in manual-commit mode: it returns false when there is no open connection, when
      * auto-commit is on, or when the commit throws.
      */
     public boolean commit() {
          LoggerI log = Log5jImp.getInstance();
	     try {
		    if (getAutoCommit()==null)
	            return false;		    	
	        // This is a string comparison; "true" means auto-commit is on and there is no open
	        // transaction to commit, so the method reports false.
	        if (!(getAutoCommit().equals("false"))) {
	            return false;		    	
	        }
		    if(conn == null || conn.isClosed()) {
		       log.error("ODBCAccess:commit The autoCommit " + "state is [%s]",getAutoCommit());
			    return false;	    	
		    }
			  
		    conn.commit();
            return true;		    	
          } 
          catch(Exception e) {
	         log.exception(e, "EXCEPTION: ODBCAccess:commit");	
	         return false;	    	
          }
     }
          /**
           * Uses the same guards as commit, so a rollback is attempted only when an open
           * connection is in manual-commit mode.
           */
          public boolean rollback() {
        	  LoggerI log = Log5jImp.getInstance();
              try {
     		    if (getAutoCommit()==null) 

    		        return false;		    	
    	        if (!(getAutoCommit().equals("false"))) {
    	            return false;		    	
    	        }			 
     			 if(conn == null || conn.isClosed()) {
    				 log.error("ODBCAccess:rollback The autoCommit " +
    			        		"state is [%s]",getAutoCommit());
    			     return false;	    	
    		     }
    	        
    			 
                  conn.rollback();
                  return true;
             } 
             catch(Exception e) {
	  	         log.exception(e, "EXCEPTION: ODBCAccess:rollback");	
	  	         return false;	    	
             }
          }

	
	/**
	 * Takes a connection from the context's active source; on null it flips the context to the
	 * other source and tries exactly once more, so a second null returns false without another
	 * switch.
	 */
	public boolean ConnectToContext(ODBCContext odbcDataContext) {
		
		  LoggerI log = Log5jImp.getInstance();
		
          if(odbcDataContext == null) {
        	  log.error("ODBCAccess: Error getting DataSource");
        	  return false;
          }
          
          // Replaces conn without closing a connection held before; only Disconnect releases it.
          conn = odbcDataContext.getActiveConnection();
          if(conn == null) {
        	  log.error("ODBCAccess::ConnectToContext Cannot access Context, Trying other connection");
             // mark this as bad connection
             odbcDataContext.dataSourceFailed();
             return ConnectToSecondaryContext(odbcDataContext);
          }
          
          return true;
		
	}
	
    private boolean ConnectToSecondaryContext(ODBCContext odbcDataContext) {
			
   	  LoggerI log = Log5jImp.getInstance();
   	
             if(odbcDataContext == null) {
         	  log.error("ODBCAccess::ConnectToSecondaryContext Error getting DataSource");
         	  return false;
             }
             
             conn = odbcDataContext.getActiveConnection();
             if(conn == null) {
            	 log.error("ODBCAccess::ConnectToSecondaryContext No Connection available");
                 return false;
             }
             return true;
   		
   	}
    
    /**
     * There is no retry here because ODBCDataSource.getActiveConnection already falls back from
     * master to backup itself.
     */
    public boolean ConnectToDataSource(ODBCDataSource odbcDataSource) {
		
		  LoggerI log = Log5jImp.getInstance();
		
        if(odbcDataSource == null) {
      	  log.error("ODBCAccess: Error getting DataSource");
      	  return false;
        }
        
        conn = odbcDataSource.getActiveConnection();
        if(conn == null) {
            return false;
        }
          
             	
        return true;
		
	}
 

	/**
	 * When conn is null it returns before closing, so an earlier PreparedStatement stays in place;
	 * if preparing fails, ps is left null and the later SetField, Select() and InsertUpdate()
	 * calls do nothing or return their failure value.
	 */
	public void CreatePrepareStatement(String prepareStm)  {
	
		 if(conn == null)
			 return;
		 
		 // release the last 
		 closePStatement();
		 
		 try {
		    ps = conn.prepareStatement(prepareStm);
		} 
		catch (SQLException e) {
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:CreatePrepareStatement " +
					"CreatePrepareStatement[%s] ", prepareStm);	
	}
	
   }
	
  /**
   * Indexes are 1-based as in JDBC; with no statement the call does nothing, and bind errors are
   * only logged.
   */
  public void SetField(int index, String value)  {
		
	 if(ps == null)
		return;
		 
	
	 try {
	     ps.setString(index, value);
	 } 
	 catch (SQLException e) {
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");	
    }
 }
	
  public void SetField(int index, int value)  {
		
		 if(ps == null)
				return;
			 
		 try {
		    ps.setInt(index, value);
		 } 
		 catch (SQLException e) {
				LoggerI log = Log5jImp.getInstance();
				log.exception(e, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");	
	  }
   }	
	
  /**
   * The Long is unboxed, so a null value throws NullPointerException, which the SQLException
   * handler does not catch.
   */
  public void SetField(int index, Long value)  {
		 if(ps == null)
			return;
    try {
	   ps.setLong(index, value);
	 } 
	 catch (SQLException e) {
		  LoggerI log = Log5jImp.getInstance();
		  log.exception(e, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");	
	}
  }
  
  /**
   * A null Double likewise throws NullPointerException on unboxing, outside the SQLException
   * handler.
   */
  public void SetField(int index, Double value)  {
		 if(ps == null)
			return;
  try {
	  ps.setDouble(index, value);
	 } 
	 catch (SQLException e) {
		  LoggerI log = Log5jImp.getInstance();
		  log.exception(e, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");	
	 }
  }
	
	/**
	 * Reads length bytes from the caller's stream when the statement runs; this method does not
	 * close the stream.
	 */
	public void SetField(int index, InputStream file, int length)  {
	
	 if(ps == null)
		return;
		 
	
	 try {
	     ps.setBinaryStream(index, file, length);
	 } 
	 catch (SQLException e) {
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:SetField CreatePrepareStatement ");	
    }
 }
  
	
	
	/**
	 * Closes the result set before the statements and the statements before the connection; each
	 * helper nulls its field, so the object can be given a new connection and reused.
	 */
	public void Disconnect() {
		 closeResultSet();
		 closeStatement();
		 closePStatement();
		 closeConnection();
	}
	
	/**
	 * Close failures go to standard error instead of the logger, and the field is nulled either
	 * way.
	 */
	private void closeConnection() {
		 if(conn != null) {
			 try {
			     conn.close();
			 } 
			 catch (SQLException e) {
                 e.printStackTrace();
			 }
             conn = null;
		 }
	}
	
	private void closeResultSet() {
		 if(rst != null) {
           try {
        	   rst.close();
           } 
           catch (SQLException e) {
              e.printStackTrace();
    	  }
          rst = null;
       }
	}	
	
	private void closeStatement() {
		 if(stm != null) {
		      try {
		    	  stm.close();
		      } 
		      catch (SQLException e) {
		         e.printStackTrace();
		      }
		      stm = null;
		  }
	}
	
	private void closePStatement() {
		 if(ps != null) {
		      try {
		    	  ps.close();
		      } 
		      catch (SQLException e) {
		         e.printStackTrace();
		      }
		      ps = null;
		  }
	}
	
	
	
	
    /**
     * Returns the update count on success (an update touching 3 rows gives 3), -2 for an integrity
     * violation, -3 for a lock wait timeout, and -1 with no connection or on any other SQL error.
     */
    public int InsertUpdate(String query) {
    	int result = -1;
		if(conn == null)
			return -1;
		
		closeStatement();
		try {
			stm = conn.createStatement();
			try {
			   result = stm.executeUpdate(query);
			}
			catch(MySQLIntegrityConstraintViolationException sqle) {
			  result = -2; // integrity constraint violation
			}
		} 
		catch (SQLException e) {
            LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:InsertUpdate failed[%s] ",query);	
			// Either the error code test or the case-insensitive message test is enough to return
			// -3.
			if (e!=null && e.getErrorCode()==1205) {
				   return -3;
			}
			if (e!=null && e.getMessage()!=null) {
				   if (e.getMessage().toLowerCase().contains("lock wait timeout")) {
					   return -3;
				   } 	
			}
		}
		
		return result;
		
	}
    
    /**
     * Gives the same codes as InsertUpdate(String) but runs the current PreparedStatement, so
     * CreatePrepareStatement and SetField must come first; a missing statement also gives -1.
     */
    public int InsertUpdate() {
    	int result = -1;
		if(conn == null)
			return -1;
		
		if(ps == null)
	       	return -1;
		
		try {
			try {
				result = ps.executeUpdate();
			}
			catch(MySQLIntegrityConstraintViolationException sqle) {
			  result = -2; // integrity constraint violation
			}
			
		} 
		catch (SQLException e) {
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:InsertUpdate failed ");	
            if (e!=null && e.getErrorCode()==1205) {
                return -3;
            }
            if (e!=null && e.getMessage()!=null) {
                if (e.getMessage().toLowerCase().contains("lock wait timeout")) {
                    return -3;
                }    
            }
		}
		
		return result;
		
	}
    

/**
 *@returns 1  Successfully INSERT/UPDATE/DELETE <p>
 * -1 There is no database connection    <p>
 * -2 The prepared statement does not exist.   <p>
 * -3 A problem occurred during batch operations.  <p>
 * -4 An integrity constraint was violated.  <p>
 */
    public int executeBatch() {
    	
    	if(conn == null) {
    		LoggerI log = Log5jImp.getInstance();
			log.error("ODBCAccess:executeBatch The Connection is " +
					"null. We cannot proceed.");
			return -1;
    	}
    	
       	if(ps == null) {
    		LoggerI log = Log5jImp.getInstance();
			log.error("ODBCAccess:executeBatch The PreparedStament is " +
				"null. We cannot proceed.");
    		return -2;
       	}
       	
       	
    	// The per-command update counts from the driver are discarded; success is reported only as
    	// 1.
    	try {
			ps.executeBatch();			
			return 1;
		} 
		catch(MySQLIntegrityConstraintViolationException sqle) {
    	    return -4;  // integrity constraint violation
        }
		catch (SQLException e) {
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:executeBatch " +
					"encountered problems. Some or all commands " +
					"in the batch could have not completed. ");	
		}
       	return -3; 
    		
    }


    /**
     * Queues the currently bound parameters on ps; bind with SetField and call addBatch for each
     * row, then call executeBatch once. The codes are 1, -1, -2 and -3, as in executeBatch.
     */
    public int addBatch() {
    	
    	if(conn == null) {
    		LoggerI log = Log5jImp.getInstance();
			log.error("ODBCAccess:addBatch The Connection is " +
					"null. We cannot proceed.");
			return -1;
    	}
    	
       	if(ps == null) {
    		LoggerI log = Log5jImp.getInstance();
			log.error("ODBCAccess:addBatch The PreparedStament is " +
				"null. We cannot proceed.");
    		return -2;
       	}
      
    	try {
			ps.addBatch();
			return 1;
		} 
		catch (SQLException e) {
			LoggerI log = Log5jImp.getInstance();
			log.exception(e, "EXCEPTION: ODBCAccess:addBatch " +
					"encountered problems. ");	
		}
       	return -3; 
    		
    }

  
	/**
	 * Closes the earlier ResultSet and Statement first; the returned ResultSet stays owned by this
	 * object until the next query or Disconnect, and null means no connection or a failed query.
	 */
	public ResultSet Select(String query) {
		
		if(conn == null)
			return null;
		
		closeResultSet();
		closeStatement();
		
		try {
			stm = conn.createStatement();
			rst = stm.executeQuery(query);
			
		} catch (Exception e) {
			   LoggerI log = Log5jImp.getInstance();
		       log.exception(e, "EXCEPTION: ODBCAccess:Select failed[%s] ", query);	
		       return null;
		}
		
		return rst;
		
	}

	/**
	 * Only the previous ResultSet is closed; ps is kept, so the same query can run again after new
	 * SetField calls.
	 */
	public ResultSet Select() {
		
		if(conn == null)
			return null;
		
		if(ps == null)
	    	    return null;
	
			closeResultSet();
			
			try {
				rst = ps.executeQuery();
				
			} catch (Exception e) {
				 LoggerI log = Log5jImp.getInstance();
			     log.exception(e, "EXCEPTION: ODBCAccess:Select failed ");
			     return null;
			}
			return rst;
		
	}

}
