package com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos;

import com.syratec.gnipcn.pojos.GnipProfile;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.ODBCAccess;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Read-only queries over the profile tables, through the one wrapped connection passed in.
 */
public class ProfileConceptDQLDAO {
	// logging-related
	private final Logger logger = Logger.getLogger(ProfileConceptDQLDAO.class);
	private static final String className = ProfileConceptDQLDAO.class.getSimpleName();
	private static final String logLineHeader = className + "#";
	// to help to manage the wrapping out
	private ODBCAccess wrappedConnection = null;

	// here we hold all the constant queries
	private String getProfilesData = "SELECT gn.id, gn.tenantId, gn.five9domainId4tenant, "
			+ "gn.agentStickiness, gn.freedomTenant, gn.contactsZooKeeperHosts, pp.groupId "
			+ "FROM gnipprofiles gn INNER JOIN `profiles` pp ON gn.id = pp.id "
			+ "INNER JOIN tenant_resources tr ON gn.tenantId = tr.tenantid "
			+ "WHERE ( gn.active = 1 AND pp.groupId != -1 "
			+ "AND tr.resource_type = ? AND tr.current_server = ? )";
	
	/**
	 * Public constructor
	 * 
	 * @param wcon: the wrapped connection
	 */
	public ProfileConceptDQLDAO(ODBCAccess wcon){
		this.wrappedConnection = wcon;
	}
	
	/**
	 * This method is to retrieve the data of all the profiles data. The 'gnip' profile, the data contained in the 'profiles' table as well
	 * as the resourcetype and the tenant_resource table. This method can return null so it is recommended that clients check the result of
	 * the call.
	 * 
	 * @param instanceType: the resource type to filter by.
	 * @param serverInstance: the current server to filter by.
	 * @return: null in case of error, the list of profiles otherwise.
	 */
	public ArrayList<GnipProfile> getProfilesData(long instanceType, long serverInstance){
		String method = "getProfilesData";
		logger.debug(logLineHeader + method + ": we are going to get all the profiles-related data. ");
		
		// the object to return
		ArrayList<GnipProfile> resultList = new ArrayList<GnipProfile>();
		
		// temporal variable
		GnipProfile tmpProfile = null;
		
		// Any failure, including a null connection, ends in the catch and yields null instead of a
		// partial list. Callers must tell null (error) apart from an empty list (no matching
		// rows).
		try{
			// now we set all the data for the prepared statement
			wrappedConnection.CreatePrepareStatement(getProfilesData);
			// The parameter order must match the placeholders: resource type first, then current
			// server.
			wrappedConnection.SetField(1, instanceType);
			wrappedConnection.SetField(2, serverInstance);
			
			// we query the database
			ResultSet r = wrappedConnection.Select();
			
			// now we read the data and create the objects
			while(r.next()){
				// Columns are read by position in the SELECT order (id, tenantId,
				// five9domainId4tenant, agentStickiness, freedomTenant, contactsZooKeeperHosts,
				// groupId). Reordering the query means reordering these arguments. All values are
				// read as strings.
				tmpProfile = new GnipProfile(r.getString(1), r.getString(2), r.getString(3), r.getString(4), r.getString(5), r.getString(6), r.getString(7));
				// Logged at info level once per row, so output grows with the number of active
				// profiles.
				logger.info(logLineHeader + method + ": retrieved this " + tmpProfile.toString());
				resultList.add(tmpProfile);
			}

			logger.info(logLineHeader + method + ": we retrieved a list of 'gnip profiles' with " + resultList.size() + " elements within.");
			return resultList;
		}catch(Exception e){
			LoggingUtils.logError(e, logger, className, method, "while retrieving the list of gnip profiles and their associated data" , null, true);
			return null;
		}
	}
}
