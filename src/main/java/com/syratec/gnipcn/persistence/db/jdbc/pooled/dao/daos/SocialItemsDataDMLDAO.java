package com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos;

import com.syratec.gnipcn.pojos.SocialItem;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.ODBCAccess;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Batch insert into socialitemsdata, one row per item, through the wrapped connection passed in.
 */
public class SocialItemsDataDMLDAO {
	// logging-related
	private final Logger logger = Logger.getLogger(SocialItemsDataDMLDAO.class);
	private static final String className = SocialItemsDataDMLDAO.class.getSimpleName();
	private static final String logLineHeader = className + "#";
	// to help to manage the wrapping out
	private ODBCAccess wrappedConnection = null;
	
	// here we hold all the constant queries
	private static String insertItem = "INSERT INTO socialitemsdata " +
			"(id, tenantId, socialitemid, profileid, creationtime, fulldata, replydata, telligentKnowledged, telligentContainerId) " +
			"VALUES " +
			"(?, ?, ?, ?, ?, ?, ?, ?, ?)" ;
	

	/**
	 * Public constructor
	 * 
	 * @param wcon: the wrapped connection
	 */
	public SocialItemsDataDMLDAO(ODBCAccess wcon){
		this.wrappedConnection = wcon;
	}

	/**
	 * This method takes the list of the received elements and puts them in the database in a batch.
	 * 
	 * @param itemsList: the list of items that we received.
	 * @return false in case something goes wrong and true otherwise. 
	 */
	public boolean saveSocialItems(ArrayList<SocialItem> itemsList){
		String method = "saveSocialItems";

		// A null list throws here and is caught, giving false. An empty list adds nothing to the
		// batch before it runs.
		try{
			// template is already in
			wrappedConnection.CreatePrepareStatement(insertItem);

			// we iterate on the list of items
			for(SocialItem sItem : itemsList){
				// now we set all the data for the prepared statement
				wrappedConnection.SetField(1, sItem.getId());
				wrappedConnection.SetField(2, sItem.getTenantId());
				wrappedConnection.SetField(3, sItem.getSocialItemId());
				wrappedConnection.SetField(4, sItem.getProfileId());
				wrappedConnection.SetField(5, sItem.getDatePublished());
				wrappedConnection.SetField(6, sItem.getText());
				// replydata is always stored as an empty string.
				wrappedConnection.SetField(7, ""); // we don't have any info about this field right now.
				// all the Telligent-related data
				wrappedConnection.SetField(8, "N");
				wrappedConnection.SetField(9, sItem.getTelligentContainerId());

				// here, we put all the requested data as part of a batch at the driver-level.
				wrappedConnection.addBatch();
			}
			
			// now we execute the whole batch against the DB
			
			int resultCode = wrappedConnection.executeBatch();
			
			// -4 is treated as a primary-key clash on some rows and counted as success. Rows other
			// than the clashing ones may not have been stored.
			if(resultCode == -4){
				// it could happen that from time to time DB rejects the batch, because there are records that fail
				// at the primary-key level. For now, we just log it and go on.
				logger.warn(logLineHeader + method + ": it seems one of the times is already there in the DB. It can happen from time to time.");
				return true;
			}else if(resultCode != 1){
				logger.error(logLineHeader + method + ": there was a problem when we executed the batch insert. The code returned was: " + resultCode);
				return false;
			}

		}catch(Exception e){
			LoggingUtils.logError(e, logger, className, method, "while inserting in a batch a set of items in the table 'socialitemsdata'" , null, true);
			return false;
		}
		
		// finally, we return true if all went as expected
		return true;
	}
}
