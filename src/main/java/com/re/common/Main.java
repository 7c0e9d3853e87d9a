/*
 * Runs a console agent that configures log4j, gives the tenant access manager a location and
 * database settings, starts it, and then probes tenant 7's read connection in an endless loop with
 * a three-second pause. checkConnection borrows an ODBCAccess, runs a one-row liveness query and
 * disconnects it in a finally block.
 */
package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class Main {
	
	
	 public static void main(String args[]) {
		 
		 Logger logger = Logger.getLogger(Main.class);
		 BasicConfigurator.configure();
         logger.debug("Starting Agent Server Version 3.36");

		 TenantAccessManager.getInstance().setLocation("Phoenix");
		// set configuration information: master URI, backup URI, user and password, from the arguments when given
		 String[] config = {"jdbc:mysql://10.10.110.122:3306/SCIM",
				    "jdbc:mysql://10.10.210.122:3306/SCIM",
	                        "hf_SCIM", "<DB_PASSWORD>"};
		 // Arguments override the defaults by position: with two arguments only the master and
		 // backup URIs change, and anything past the fourth is dropped by Math.min.
		 System.arraycopy(args, 0, config, 0, Math.min(args.length, config.length));
		 TenantAccessManager.getInstance().setConfigDataSourceInformation(config[0], config[1], config[2], config[3]);
		// start access manager
		 TenantAccessManager.getInstance().start();	
		 
		 
         // This loop never exits; an interrupt during the sleep is swallowed and the next pass
         // runs as usual.
         for (;;) {
	            try {
	                Thread.sleep(3000);
	                checkConnection(7L, TenantAccessManager.READ_CONNECTION);
	            } catch (InterruptedException ie) {
	            }
         }
		  
	 }
	 
	public static void checkConnection(Long tenantId, int connectionType) {
		    LoggerI log = Log5jImp.getInstance();
		    log.debug("checkConnection:: Checking Life Database");
			try {
				Class.forName("com.mysql.jdbc.Driver");
		    }
			catch (ClassNotFoundException e) {
			      log.exception(e,"checkConnection::  EXCEPTION drive name");
			      return;
		    }		

		    // On a null result the method logs and returns, so there is nothing to disconnect.
		    ODBCAccess  odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, connectionType);
		    if(odbcAccess == null) {
		       log.debug( "ERROR: No database Connections SHOULD NOT GET HERE");
		       return;
           }
		   try {
			   odbcAccess.CreatePrepareStatement("SELECT alive FROM dbalive where id = ?");
			   odbcAccess.SetField(1,"San Diego");
			   ResultSet r = odbcAccess.Select();
               // Only the first row is read; an empty result logs nothing, and any exception is
               // swallowed so that the finally block still disconnects.
               if(r.next()) {
					log.debug( "checkConnection:: CONENCTED TO DB [%s]: [%d]", 
							odbcAccess.getConnectedTo(), r.getInt("alive"));	
			  }
	       }
		  catch (Exception e) {
	        
		    }	
		  finally{
			  odbcAccess.Disconnect();	
		  }
	}		
	    
}
