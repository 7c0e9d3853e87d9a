/*
 * Runs a background loop that, about once a second, borrows a master connection and checks that
 * the master's dbalive row for this location has alive equal to 1. It sets the shared
 * ODBCDataSource flag to backup when the check fails, and back to master at the first check that
 * passes after a failover.
 */
package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PoolMasterDeciderThread extends Thread {
	
	/**
	 * Volatile so that a stopThread call from another thread is seen by the loop.
	 */
	private volatile boolean alive;
	private ODBCDataSource mDataSource;
	private String mMasterLocation;

	PoolMasterDeciderThread(ODBCDataSource dataSource, String location) {
		mDataSource = dataSource;
		mMasterLocation = location;
		alive = true;
	}
	
	public void stopThread() {
		alive = false;
	}

	@Override
	public void run() {
		// This is local to run; while it is false, a passing check writes nothing, so only the
		// first recovery after a failure resets the flag.
		boolean inFailover=false;

		Connection conn;

		LoggerI log = Log5jImp.getInstance();

		log.debug("PoolMasterDeciderThread Started....");

		while (alive) {
			try {
				Thread.sleep(1000);
				conn = mDataSource.getMasterConnection();
				// A null connection and a failed probe both count as the master being down, and
				// every such pass writes backup to the flag again.
				if(conn != null && masterIsAlive(conn, mMasterLocation)) {
					// already in failover and connection is available
					// we are now in master DataSource again
					if(inFailover == true) { 
						mDataSource.setMasterValue(ODBCDataSource.CONNECTION_MASTER);
						inFailover = false;        
					}
					try {
					    conn.close();
					} catch (SQLException e) { }
				} 
				else {
					// go to backup
					mDataSource.setMasterValue(ODBCDataSource.CONNECTION_BACKUP);
					inFailover = true;
				}	
				
			} catch (Exception e) {
				log.exception(e, "PoolMasterDeciderThread EXCEPTION");	
			}
		}
		log.debug("PoolMasterDeciderThread Ended...");
	} 
	/**
	 * Passes only when the first row keyed by the location string has alive equal to 1; no row,
	 * another value or any exception gives false, and the finally block closes the connection it
	 * was given.
	 */
	private boolean masterIsAlive(Connection conn, String location) {
		
		    LoggerI log = Log5jImp.getInstance();

			try {
				Class.forName("com.mysql.jdbc.Driver");
		    }
			catch (ClassNotFoundException e) {
			      log.exception(e,"masterIsAlive::  EXCEPTION drive name");
			      return false;
		    }		

		    ODBCAccess  odbcAccess = new ODBCAccess();
		    odbcAccess.setConnection(conn, "Master Database");
		   try {
			  try {
			         odbcAccess.CreatePrepareStatement("SELECT alive FROM dbalive where id = ?");
			         odbcAccess.SetField(1, location);
			         ResultSet r = odbcAccess.Select();
                      if(r.next()) {
					    if(r.getInt("alive") == 1) {
						    return true;
		          	    }
                      }
			  } catch (Exception e) {
					 log.exception(e, "masterIsAlive::   EXCEPTION select");	
			  }	
	       }
		  finally{
			  odbcAccess.Disconnect();	
		  }
		  return false;
	}	
}
