/*
 * Looks up two JNDI DataSources by name and hands out connections from whichever is marked active,
 * 1 for the primary and 2 for the secondary. ODBCAccess.ConnectToContext calls dataSourceFailed
 * when it cannot get a connection, which flips the active index before its single retry.
 */
package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ODBCContext {
	
   private DataSource 	mDataSource1 = null;
   private DataSource 	mDataSource2 = null;
   private	int			mCurrentConnection;
	  
	  
	
	
   /**
    * Any value other than 1 selects 2, but only if the secondary source exists; otherwise the
    * index is left unchanged.
    */
   public void setActiveConnection(int pActive) {
	  if(pActive == 1)
		  mCurrentConnection = 1;
	  else if(mDataSource2 != null) 
	      mCurrentConnection = 2;
	  LoggerI log = Log5jImp.getInstance();
	  log.debug("ODBCContext::  Active Datasource is [%d]", mCurrentConnection);	
   }
	

		
   /**
    * Any failure, including a source that was never found, is logged and returned as null.
    */
   public Connection getActiveConnection() {
		
		  LoggerI log = Log5jImp.getInstance();
		
		  try {
			   if(mCurrentConnection == 1)
				   return mDataSource1.getConnection();
		 	   else 
				   return mDataSource2.getConnection();
		
		  }
	      catch(Exception e) {
	    	  log.exception(e, "EXCEPTION ODBCContext:: getActiveConnection ");
	    	  return null;
	      }
	}

   public int getActiveDataSourceId() {
	   return mCurrentConnection;
   }
	
   /**
    * Toggles the index, so active 1 becomes 2 when the secondary was found and stays 1 when it was
    * not.
    */
   public void dataSourceFailed() {
		  LoggerI log = Log5jImp.getInstance();
		 log.error("ODBCContext::  Datasource Failed on connection[%d] ",
                  mCurrentConnection);	
 	   if(mCurrentConnection == 1)
			   setActiveConnection(2);
	   else 
		   setActiveConnection(1);
   } 
	  
	
	/**
	 * Index 1 is set before the lookups run; if InitialContext or a lookup fails, the error is
	 * logged and the object is still built with one or both sources null.
	 */
	public ODBCContext(String primaryName,  String secondaryName) {
		LoggerI 	log 		= Log5jImp.getInstance();
		log.debug("ODBCContext:: InitialContext primary[%s] secondary[%s] active 1",primaryName,secondaryName);
        setActiveConnection(1);
       
		Context ctx= null;
		
	    try {
		     ctx = new InitialContext();
	    } catch (NamingException e) {
		        log.exception(e, "EXCEPTION: ODBCContext:: InitialContext failed ");
	    }
	    
	    if(ctx == null)
	    	return ;
	    
	    try {
	    
	          mDataSource1 =  (DataSource) ctx.lookup(primaryName);
	          mDataSource2 =  (DataSource) ctx.lookup(secondaryName);
	          log.debug("DataSource:  mDataSource1 [%s]",mDataSource1.toString() );	
	          log.debug("DataSource:  mDataSource2 [%s]",mDataSource2.toString() );	
        
	        } 
	        catch (NamingException e) {   
	            log.exception(e, "EXCEPTION: ODBCContext:: lookup failed ");
	        }  
	    }
	
}
