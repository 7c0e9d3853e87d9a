package com.syratec.gnipcn.persistence.db.jdbc.pooled.service.services;

import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.DAOFactory;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.AuthorConceptDQLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.ProfileConceptDQLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.service.GenericService;
import com.syratec.gnipcn.pojos.GnipProfile;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This service handles the retrieval of previously stored information which may be convenience organized in a cached way to be accessed when needed.
 * 
 *
 */
public class CachedDataService extends GenericService
{

	/**
	 * Each service builds its own DAOFactory, so connection scopes are never shared between
	 * service instances.
	 */
	public CachedDataService()
	{
		// Initialization of the basic structure for the Service
		logger = Logger.getLogger(CachedDataService.class); 
		className = CachedDataService.class.getSimpleName();
		logLineHeader = className+"#";

		//Creating the DAOFactory used to manage the connections
		daoFactory = new DAOFactory();
	}

	
	/**
	 * This method retrieves the profiles data for a given instance.
	 * 
	 * @param theTenantId
	 * @param theResourceType
	 * @param theInstanceId
	 * @return An ArrayList of GnipProfiles
	 * 			null otherwise
	 */
	public ArrayList<GnipProfile> getProfilesData(long theTenantId, long theResourceType, long theInstanceId)
	{
		// Passed to connect() so that connection errors are logged under this method's name.
		String methodName = "getProfilesData";
		ArrayList<GnipProfile> gnipProfiles = null;
		
		//We connect and check if it could be done.
		if(connect(theTenantId, methodName) == false)
			return null;
				
		//Creating the required DAO
		ProfileConceptDQLDAO pcDQLDAO = daoFactory.createProfileConceptDQLDAO();
		// The connection is already open at this point, so every early return must call
		// disconnect() first.
		if(pcDQLDAO == null)
		{//cannot work well with null. Disconnecting. Returning.
			logger.error(logLineHeader+methodName+": we could not obtain a ProfileConceptDQLDAO because of a internal problem during its creation. Please, check the stacktrace.");
			disconnect();
			return null;
		}
		
		// A null result is still returned to the caller after being logged. Null means failure,
		// not an empty list.
		gnipProfiles = pcDQLDAO.getProfilesData(theResourceType, theInstanceId);
		if(gnipProfiles == null)
		{
			logger.error(logLineHeader+methodName+": we could not obtain the profiles' data. There was a problem in the DAO's access or the retrieval operations.");
		}
		
		// Runs on both the success and the null-result paths, so the connection is released
		// exactly once.
		disconnect();
		return gnipProfiles;
		
	}


	/**
	 * Get a HashMap with the pairs name and SCC fields  for an SCC enabled instance. 
	 * 
	 * @param theTenantId
	 * 
	 * @return A name and Field HashMap<name,Field> for an SCC enabled instance.
	 * 			
	 * 			OR 
	 * 			null otherwise
	 * 
	 */
	public HashMap<String, String> getSccContactsFields(long theTenantId)
	{
		String methodName = "getSccContactsFields";
		
		//We connect and check if it could be done.
		if(connect(theTenantId, methodName) == false)
			return null;
				
		//Creating the required DAO
		AuthorConceptDQLDAO autDQLDAO = daoFactory.createAuthorConceptDQLDAO();
		// Same rule as getProfilesData: disconnect before returning, because connect() has already
		// succeeded.
		if(autDQLDAO == null)
		{//cannot work well with null. Disconnecting. Returning.
			logger.error(logLineHeader+methodName+": we could not obtain a AuthorConceptDQLDAO because of a internal problem during its creation. Please, check the stacktrace.");
			disconnect();
			return null;
		}
		
		// Read-only query with autocommit-style connect(), so no commit or rollback is needed,
		// only disconnect().
		HashMap<String, String> result = autDQLDAO.getSccContactsFields();
		if(result == null)
		{
			logger.error(logLineHeader+methodName+": we could not get the map of names and fields for SCC's contacts. There was a problem in the DAO's access or the retrieval operations.");
		}
		
		disconnect();
		return result;
	}
	

	/**
	 * Get a HashMap with the set of tenants and pairs name and fields for an VCC custom enabled instance. 
	 * 
	 * @param theTenantId
	 * 
	 * @return A set of tenants and Hashmaps for custom contacts fields.
	 * 			HashMap<tenant, HashMap<fieldName, field>>
	 * 			OR
	 * 			null if there was an error.
	 * 
	 */
	public HashMap<String, HashMap<String, String>> getVccCustomContactsFields(long theTenantId)
	{
		String methodName = "getVccCustomContactsFields";
		
		//We connect and check if it could be done.
		if(connect(theTenantId, methodName) == false)
			return null;
				
		//Creating the required DAO
		AuthorConceptDQLDAO autDQLDAO = daoFactory.createAuthorConceptDQLDAO();
		// Each call opens its own connection scope. Calling both getters costs two connections in
		// sequence.
		if(autDQLDAO == null)
		{//cannot work well with null. Disconnecting. Returning.
			logger.error(logLineHeader+methodName+": we could not obtain a AuthorConceptDQLDAO because of a internal problem during its creation. Please, check the stacktrace.");
			disconnect();
			return null;
		}
		
		// The result is keyed by tenant, whatever tenant id was used to connect.
		HashMap<String, HashMap<String, String>> result = autDQLDAO.getVccCustomContactsFields();
		if(result == null)
		{
			logger.error(logLineHeader+methodName+": we could not get the map of tenants, names and fields for SCC's contacts. There was a problem in the DAO's access or the retrieval operations.");
		}
		
		disconnect();
		return result;
	}
}//end of CachedDataService
