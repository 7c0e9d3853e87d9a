/*
 * Answers from the configuration database whether a tenant is a freedom tenant. It goes through
 * one shared instance that keeps no state, and each call opens and releases its own read access.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.sql.ResultSet;

/**
 * Look-ups in the configuration database (tenant -1).
 */
public class AuthorManagerSCCDataBaseConnection {

	private static final AuthorManagerSCCDataBaseConnection instance = new AuthorManagerSCCDataBaseConnection();

	public static AuthorManagerSCCDataBaseConnection getInstance() {
		return instance;
	}

	/**
	 * True when a GNIP profile of the tenant has its freedom tenant flag set to "1".
	 */
	public boolean checkFreedomTenantByTenantId(long tenantId) {
		LoggerI log = Log5jImp.getInstance();
		// Always the config pool, whatever tenant is asked about; false here while that pool is
		// not built yet.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(TenantAccessManager.CONFIG_TENANT, TenantAccessManager.READ_CONNECTION);
		if (odbcAccess == null) {
			return false;
		}
		try {
			odbcAccess.CreatePrepareStatement("SELECT freedomTenant FROM gnipprofiles WHERE tenantId = ?");
			odbcAccess.SetField(1, tenantId);
			ResultSet r = odbcAccess.Select();
			while (r.next()) {
				// String.valueOf turns a null column into the text "null", so a null row is
				// skipped without an exception; trim lets " 1 " count as well.
				if ("1".equals(String.valueOf(r.getString("freedomTenant")).trim())) {
					return true;
				}
			}
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: checkFreedomTenantByTenantId [%d]", tenantId);
		} finally {
			// Also runs after the early true return and after a caught exception.
			odbcAccess.Disconnect();
		}
		return false;
	}
}
