/*
 * Builds up to two Tomcat JDBC connection pools, a master in slot 1 and a backup in slot 2, and
 * serves connections from the one that an atomic flag selects. PoolMasterDeciderThread writes the
 * flag through setMasterValue, and request threads read it in getActiveConnection. While the
 * master pool does not exist, the thread keeps setting the flag to backup.
 */
package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Connection;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.PoolProperties;

public class ODBCDataSource {


   /**
    * These codes serve both as pool slot numbers in createDataSource and as the values stored in
    * masterValue.
    */
   public static int  CONNECTION_MASTER = 1;
   public static int  CONNECTION_BACKUP = 2;
   private DataSource 	mDataSource1 = null;
   private DataSource  	mDataSource2 = null;
   private PoolMasterDeciderThread mMasterBackupThread = null;
   
   /**
    * Starts at master, so requests go to the master pool before the first probe; the decider
    * thread stores CONNECTION_BACKUP here when a probe fails.
    */
   private final AtomicInteger  masterValue = new AtomicInteger(CONNECTION_MASTER);
   
   
    /**
     * Every borrowed connection is checked with SELECT 1, and a validationInterval of 0 means the
     * check runs on each borrow. Idle connections are evicted after 30 s by runs every 30 s, and
     * connections held longer than removeAbandonedTimeout seconds are reclaimed and logged.
     */
    private DataSource setupDataSource(String connectURI, String username, String password,
    												 int maxActive, int maxIdle, int initialSize,
    												 int maxWait, int minIdle, int removeAbandonedTimeout) {
      
      PoolProperties p = new PoolProperties();
      p.setUrl(connectURI);
      p.setDriverClassName("com.mysql.jdbc.Driver");
      p.setUsername(username);
      p.setPassword(password);
      p.setJmxEnabled(true);
      p.setTestWhileIdle(false);
      p.setTestOnBorrow(true);
      p.setValidationQuery("SELECT 1");
      p.setTestOnReturn(false);
      p.setValidationInterval(0);
      p.setTimeBetweenEvictionRunsMillis(30000);
      p.setRemoveAbandonedTimeout(removeAbandonedTimeout);
      p.setMaxActive(maxActive);
      p.setMaxIdle(maxIdle);
      p.setInitialSize(initialSize);
      p.setMaxWait(maxWait);
      p.setMinIdle(minIdle);
      p.setMinEvictableIdleTimeMillis(30000);
      p.setLogAbandoned(true);
      p.setRemoveAbandoned(true);
      p.setFairQueue(true);
      p.setJdbcInterceptors(
        "org.apache.tomcat.jdbc.pool.interceptor.ConnectionState;"+
        "org.apache.tomcat.jdbc.pool.interceptor.StatementFinalizer");
      DataSource datasource = new DataSource();
      datasource.setPoolProperties(p);
      return datasource;
      }
  
    /**
     * Returns null both when no master pool exists and when borrowing fails; the exception is
     * discarded, so callers see only null.
     */
    public Connection getMasterConnection() {
    	if(mDataSource1 != null) {
    		try {
    		   return mDataSource1.getConnection();
      	    } 
    		catch(Exception e) {
              return null;
      	    }
		}	
    	return null;
    }
    
    public ODBCDataSource() {
    	LoggerI log = Log5jImp.getInstance();
        log.debug("ODBCDataSource InitialContext");
   }

    public boolean isMasterActive() {
    	if (masterValue.get() == CONNECTION_MASTER) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * With the flag on master it tries the master first; a null there, or the flag on backup,
     * falls through to the backup pool. For example, flag 1 with the master down gives a backup
     * connection even before the thread switches the flag.
     */
    public Connection getActiveConnection() {
 		  LoggerI log = Log5jImp.getInstance();
 		  log.debug("ODBCDataSource:: getActiveConnection");
 		  Connection conn = null;
 		  if (masterValue.get() == CONNECTION_MASTER) {
 			  log.debug("ODBCDataSource:: getMasterConnection");
 			  conn = getMasterConnection();
 			  if(conn!=null) {
 				  return conn;
 			  }
 		  }
 		  log.debug("ODBCDataSource:: getBackupConnection");
 		  if(mDataSource2 != null) {
    		try {
    		   conn = mDataSource2.getConnection();
   				   return conn;				   
      	    } 
    		catch(Exception e) {
              return null;
      	    }
		 }	
    	return null;
 	}
    
    /**
     * This is called only by the decider thread here, and the atomic store makes the new value
     * visible to reader threads.
     */
    public void setMasterValue(int value) {
    	masterValue.getAndSet(value);
    }
    
    /**
     * Any number other than CONNECTION_MASTER fills the backup slot, and a second call for the
     * same slot replaces the earlier pool without closing it.
     */
    public void createDataSource(DatabaseAccess accessData, int connectionNumber) {
    	if (connectionNumber==CONNECTION_MASTER) {
           mDataSource1 = setupDataSource(accessData.getName(), accessData.getUsername(), accessData.getPassword(),
	    			accessData.getMaxActive(), accessData.getMaxIdle(), accessData.getInitialSize(),
	    			accessData.getMaxWait(), accessData.getMinIdle(), accessData.getRemoveAbandonedTimeout());
       } else {
    	   	 mDataSource2 = setupDataSource(accessData.getName(), accessData.getUsername(), accessData.getPassword(),
	    			accessData.getMaxActive(), accessData.getMaxIdle(), accessData.getInitialSize(),
	    			accessData.getMaxWait(), accessData.getMinIdle(), accessData.getRemoveAbandonedTimeout());
       }
    }
    
    /**
     * A second call returns without starting another thread, even after stopMasterBackupThread,
     * because this field is never cleared.
     */
    public void startMasterBackupThread(String location) {
    	if (mMasterBackupThread!=null) {
    		return;
    	}
    	mMasterBackupThread = new PoolMasterDeciderThread(this, location);
    	mMasterBackupThread.start();
    }
    
     /**
      * Only clears the thread's loop flag; the thread leaves its loop when it next tests the flag,
      * after the current pass finishes.
      */
     public void stopMasterBackupThread() {
    	if (mMasterBackupThread==null) {
    		return;
    	}
    	mMasterBackupThread.stopThread();
    }
    
     
    
   
}
