/*
 * Runs as one background thread that builds connection pools and hands out ODBCAccess wrappers on
 * them. setLocation and setConfigDataSourceInformation must be called before start, because run
 * builds the config pool from them once. Until run has done so, getODBCAccess returns null for
 * every tenant. Each pass then reads tenant_databases through that pool and adds a pool for each
 * new tenant and type, which callers on other threads pick up from the shared map.
 */
package com.re.common;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps a master/backup pool per tenant and connection type. Tenant -1 is the configuration
 * database; its table tenant_databases says where every other tenant's databases are, and is
 * read again on every loop until the thread is interrupted.
 */
public class TenantAccessManager extends Thread {

	public static final int READ_CONNECTION = 1;
	public static final int WRITE_CONNECTION = 2;
	public static final long CONFIG_TENANT = -1L;

	private static final TenantAccessManager instance = new TenantAccessManager();
	private static final long REFRESH_MILLIS = 10000;

	/**
	 * Keys read "tenantId-connectionType", so tenant 42 for reads is "42-1". The map is concurrent
	 * because the refresh thread writes it while callers read it.
	 */
	private final Map<String, ConnectionsManager> pools = new ConcurrentHashMap<String, ConnectionsManager>();
	/**
	 * volatile, so callers on other threads see the pool that run assigns.
	 */
	private volatile ConnectionsManager configPool;
	private String location;
	private DatabaseAccess configMaster;
	private DatabaseAccess configBackup;

	public static TenantAccessManager getInstance() {
		return instance;
	}

	private TenantAccessManager() {
		super("TenantAccessManager");
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setConfigDataSourceInformation(String masterUri, String backupUri, String user, String password) {
		configMaster = new DatabaseAccess(masterUri, user, password);
		// A null backup URI leaves the config pool without a backup.
		configBackup = backupUri == null ? null : new DatabaseAccess(backupUri, user, password);
	}

	@Override
	public void run() {
		LoggerI log = Log5jImp.getInstance();
		configPool = new ConnectionsManager(configMaster, configBackup, location);
		while (!isInterrupted()) {
			loadTenantPools();
			try {
				Thread.sleep(REFRESH_MILLIS);
			} catch (InterruptedException e) {
				// sleep clears the interrupt flag when it throws, so the loop has to break here;
				// the isInterrupted check covers an interrupt that arrives during a reload.
				break;
			}
		}
		log.debug("TenantAccessManager:: Ended");
	}

	private void loadTenantPools() {
		LoggerI log = Log5jImp.getInstance();
		ODBCAccess odbcAccess = getODBCAccess(CONFIG_TENANT, READ_CONNECTION);
		if (odbcAccess == null) {
			log.error("TenantAccessManager:: no configuration database connection");
			return;
		}
		try {
			odbcAccess.CreatePrepareStatement("SELECT tenantId, connectionType, masterUri, backupUri, username, password FROM tenant_databases");
			ResultSet r = odbcAccess.Select();
			while (r != null && r.next()) {
				String key = r.getLong(1) + "-" + r.getInt(2);
				// A key already present keeps its first pool. A changed row for that tenant and
				// type does not rebuild it, and a row removed later leaves its pool in place.
				if (!pools.containsKey(key)) {
					String backupUri = r.getString(4);
					pools.put(key, new ConnectionsManager(new DatabaseAccess(r.getString(3), r.getString(5), r.getString(6)),
							backupUri == null ? null : new DatabaseAccess(backupUri, r.getString(5), r.getString(6)), location));
					log.debug("TenantAccessManager:: pool [%s] created", key);
				}
			}
		} catch (Exception e) {
			log.exception(e, "TenantAccessManager:: EXCEPTION reading tenant_databases");
		} finally {
			odbcAccess.Disconnect();
		}
	}

	/**
	 * A new ODBCAccess on a pooled connection of the tenant; null when the tenant has no pool of
	 * that type or no database answers. The caller disconnects it.
	 */
	public ODBCAccess getODBCAccess(long tenantId, int connectionType) {
		// The config tenant always gets configPool, whatever connectionType is passed.
		ConnectionsManager manager = tenantId == CONFIG_TENANT ? configPool : pools.get(tenantId + "-" + connectionType);
		if (manager == null) {
			return null;
		}
		Connection conn = manager.getActiveConnection();
		if (conn == null) {
			return null;
		}
		ODBCAccess odbcAccess = new ODBCAccess();
		String connectedTo;
		try {
			connectedTo = conn.getMetaData().getURL();
		} catch (Exception e) {
			// Serves only as a label for the access; it falls back to the tenant id when the
			// metadata cannot be read.
			connectedTo = String.valueOf(tenantId);
		}
		odbcAccess.setConnection(conn, connectedTo);
		return odbcAccess;
	}
}
