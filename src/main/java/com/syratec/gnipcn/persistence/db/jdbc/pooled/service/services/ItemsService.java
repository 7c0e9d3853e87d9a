package com.syratec.gnipcn.persistence.db.jdbc.pooled.service.services;

import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.DAOFactory;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.SocialItemsDataDMLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos.SocialitemsDMLDAO;
import com.syratec.gnipcn.persistence.db.jdbc.pooled.service.GenericService;
import com.syratec.gnipcn.pojos.SocialItem;

import java.sql.Connection;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Writes one list of items to two tables inside a single serializable transaction.
 */
public class ItemsService extends GenericService
{

	public ItemsService()
	{
		// Initialization of the basic structure for the Service
		logger = Logger.getLogger(ItemsService.class); 
		className = ItemsService.class.getSimpleName();
		logLineHeader = className+"#";

		//Creating the DAOFactory used to manage the connections
		daoFactory = new DAOFactory();
	}


	/**
	 * This method inserts an ArrayList of SocialItems into the socialitems and socialitemsdata tables,
	 * within a single serializable transaction.
	 * This method calls {@link SocialItemsDataDMLDAO}
	 * 
	 * @param theTenantId
	 * @param theItemsList
	 * @return true if the items were inserted, false otherwise
	 */
	public boolean saveItemsList(long theTenantId, ArrayList<SocialItem> theItemsList)
	{
		String methodName = "saveItemsList";
		
		//We connect and disable the autocommit for transaction purposes.
		if(connectAndStartTransaction_customIsolation(theTenantId, methodName, Connection.TRANSACTION_SERIALIZABLE) == false)
			return false;
		
		SocialitemsDMLDAO siDMLDAO = daoFactory.createSocialitemsDMLDAO();
		if(siDMLDAO == null)
		{
			logger.error(logLineHeader+methodName+": we could not obtain a SocialitemsDMLDAO. We cannot proceed.");	
			endTransactionAndDisconnect_customIsolation(methodName);
			return false;
		}
		
		// The same list is written to 'socialitems' first and then to 'socialitemsdata'. A failure
		// in either rolls back both.
		if(siDMLDAO.saveSocialItems(theItemsList) == false)
		{
			logger.warn(logLineHeader+methodName+": we could not save the items in 'socialitems'. Rolling Back and Disconnecting.");
			rollbackAndDisconnect_customIsolation();
			return false;
		}
		
			
		// This is created only after the first insert succeeded, so a failure here must roll back
		// the rows already written.
		SocialItemsDataDMLDAO sidataDMLDAO = daoFactory.createSocialItemsDataDMLDAO();
		if(sidataDMLDAO == null)
		{
			logger.error(logLineHeader+methodName+": we could not obtain a SocialitemsDataDMLDAO. Rolling Back and Disconnecting.");	
			rollbackAndDisconnect_customIsolation();
			return false;
		}
		
		if(sidataDMLDAO.saveSocialItems(theItemsList) == false)
		{
			logger.error(logLineHeader+methodName+": we could not save the items in 'socialitemsdata'. Rolling Back and Disconnecting.");
			rollbackAndDisconnect_customIsolation();
			return false;
		}
		
		// A failed commit returns false, and the connection has already been released inside the
		// called method.
		if(endTransactionAndDisconnect_customIsolation(methodName)==false)
			return false;
		
		logger.info(logLineHeader+methodName+": THE ITEMS WERE SUCCESSFULLY INSERTED.");
		return true;		
	}

	
}//End of ItemsService
