/*
 * Wraps one ODBCDataSource: the constructor builds a pool for each non-null access record, the
 * master in slot 1 and the backup in slot 2, then starts the decider thread, and the getters
 * delegate to the data source.
 */
package com.re.common;

import java.sql.Connection;

public class ConnectionsManager {
	 private DatabaseAccess masterAccess ;
	 private DatabaseAccess backupAccess;
     private ODBCDataSource connectionsManager;

	 public ConnectionsManager(DatabaseAccess masterAccess, DatabaseAccess backupAccess, String location){
		   this.masterAccess=masterAccess;
		   this.backupAccess=backupAccess;
		   connectionsManager = new ODBCDataSource();
		   if (this.masterAccess!=null) {
			   connectionsManager.createDataSource(this.masterAccess, ODBCDataSource.CONNECTION_MASTER);
		   }
		   if (this.backupAccess!=null) {
			   connectionsManager.createDataSource(this.backupAccess, ODBCDataSource.CONNECTION_BACKUP);
		   }
		   // This also runs when both records are null; the thread then finds no master connection
		   // and keeps the flag on backup.
		   connectionsManager.startMasterBackupThread(location);
	   }
	 
	 public Connection getActiveConnection() {
		   return connectionsManager.getActiveConnection();
	   }
	 
	 public boolean isMasterActive() {
		 return connectionsManager.isMasterActive();
	 }
	
}
