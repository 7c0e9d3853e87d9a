package com.syratec.gnipcn.persistence.db.jdbc.pooled.dao.daos;

import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.pojos.SocialItem;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.re.common.ODBCAccess;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Batch insert into socialitems. Which column list is used depends on the standalone setting held
 * in SingletonDataCache.
 */
public class SocialitemsDMLDAO {
	// logging-related
	private final Logger logger = Logger.getLogger(SocialitemsDMLDAO.class);
	private static final String className = SocialitemsDMLDAO.class.getSimpleName();
	private static final String logLineHeader = className + "#";
	// to help to manage the wrapping out
	private ODBCAccess wrappedConnection = null;
	
	// here we hold all the constant queries
	private static String insertItem = "INSERT INTO socialitems"
			+ "(id, tenantId, profileId, socialItemId, url, "
			  + "title, publicationId, authorAccount, datePublished, mediatype, "
			  + " author, influenceScore, relevancy, startTime, workedById, "
			  + "dispositionId, wasResponded, resDate, gotAuthor, NLUTask, NLUTime, rulesTask, rulesTime, NBATask, "
			  + " NBATime, assignedTime, source, authorId, sentiment, dispositionTime, "
              + "personId, topicThreadId, lang, pictureURL, linkURL, linkCaption, iconURL, likeCount, "
              + " description, place, videoURL, parentId, retweet, favorite, contentid, groupId ) "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" ;
	
	private static String insertItemStandalone = "INSERT INTO socialitems"
			+ "(id, tenantId, profileId, socialItemId, url, "
			  + "title, publicationId, authorAccount, datePublished, mediatype, "
			  + " author, influenceScore, relevancy, startTime, workedById, "
			  + "dispositionId, wasResponded, resDate, gotAuthor, NLUTask, NLUTime, rulesTask, rulesTime, NBATask, "
			  + " NBATime, assignedTime, source, authorId, sentiment, dispositionTime, "
             + "personId, topicThreadId, lang, pictureURL, linkURL, linkCaption, iconURL, likeCount, "
             + " description, place, videoURL, parentId, retweet, favorite, contentid) "
           + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)" ;	
	/**
	 * Public constructor
	 * 
	 * @param wcon: the wrapped connection
	 */
	public SocialitemsDMLDAO(ODBCAccess wcon){
		this.wrappedConnection = wcon;
	}

	/**
	 * This method takes the list of the received elements and puts them in the database in a batch.
	 * 
	 * @param itemsList: the list of items that we received.
	 * @return false in case something goes wrong and true otherwise. 
	 */
	public Boolean saveSocialItems(ArrayList<SocialItem> itemsList){
		String method = "saveSocialItems";
		
		// we store the current time since epoch, in seconds
		long now = System.currentTimeMillis()/1000;
		
		// A null value here would throw outside the try block and escape the method instead of
		// returning false.
		String standalone = SingletonDataCache.getUniqueInstance().getStandaloneEnv();
		
		// The statement template and the number of fields bound must agree: insertItemStandalone
		// has 45 placeholders, insertItem has 46.
		try{
			// the standalone table has no groupId column
			if(standalone.equals("1"))
				wrappedConnection.CreatePrepareStatement(insertItemStandalone);
			else
			wrappedConnection.CreatePrepareStatement(insertItem);
			
			// we iterate on the list of items
			for(SocialItem sItem : itemsList){
				// now we set all the data for the prepared statement
				wrappedConnection.SetField(1, sItem.getId());
				wrappedConnection.SetField(2, sItem.getTenantId());
				wrappedConnection.SetField(3, sItem.getProfileId());
				wrappedConnection.SetField(4, sItem.getSocialItemId());
				wrappedConnection.SetField(5, sItem.getUrl());
				wrappedConnection.SetField(6, sItem.getTitle());
				wrappedConnection.SetField(7, sItem.getPublicationId());
				wrappedConnection.SetField(8, sItem.getAuthorAccount());
				wrappedConnection.SetField(9, sItem.getDatePublished());
				wrappedConnection.SetField(10, sItem.getMediatype());
				wrappedConnection.SetField(11, sItem.getAuthor());
				// Calling toString throws if the score or relevancy is null. That drops the whole
				// batch, and the method returns false.
				wrappedConnection.SetField(12, sItem.getInfluenceScore().toString());
				wrappedConnection.SetField(13, sItem.getRelevancy().toString());
				// startTime is the same epoch-seconds value for every item in the batch. For
				// example, 1700000000123 ms becomes 1700000000.
				wrappedConnection.SetField(14, now);
				wrappedConnection.SetField(15, sItem.getWorkedById());
				wrappedConnection.SetField(16, sItem.getDispositionId());
				wrappedConnection.SetField(17, sItem.getWasResponded());
				wrappedConnection.SetField(18, sItem.getResDate());
				// Fields 19 to 26 (gotAuthor through assignedTime) start at 0 for new items. So
				// does dispositionTime at field 30.
				wrappedConnection.SetField(19, 0);
				wrappedConnection.SetField(20, 0);
				wrappedConnection.SetField(21, 0);
				wrappedConnection.SetField(22, 0);
				wrappedConnection.SetField(23, 0);
				wrappedConnection.SetField(24, 0);
				wrappedConnection.SetField(25, 0);
				wrappedConnection.SetField(26, 0);
				wrappedConnection.SetField(27, sItem.getSource());
				wrappedConnection.SetField(28, sItem.getAuthorId());
				wrappedConnection.SetField(29, sItem.getSentiment());
				wrappedConnection.SetField(30, 0);
				wrappedConnection.SetField(31, sItem.getPersonId());
				wrappedConnection.SetField(32, sItem.getTopicId());
				wrappedConnection.SetField(33, sItem.getLanguage());
				wrappedConnection.SetField(34, sItem.getPictureURL());
				wrappedConnection.SetField(35, sItem.getLinkURL());
				wrappedConnection.SetField(36, sItem.getLinkCaption());
				wrappedConnection.SetField(37, sItem.getIconURL());
				wrappedConnection.SetField(38, sItem.getLikeCount());
				wrappedConnection.SetField(39, sItem.getDescription());
				wrappedConnection.SetField(40, sItem.getPlace());
				wrappedConnection.SetField(41, sItem.getVideoURL());
				wrappedConnection.SetField(42, sItem.getParentId());
				wrappedConnection.SetField(43, sItem.getRetweet());
				wrappedConnection.SetField(44, sItem.getFavorite());
				wrappedConnection.SetField(45, sItem.getContentId());
				// Any value but "1" binds groupId. The test must stay the opposite of the
				// template choice above, or the parameter count no longer matches the statement.
				if(!standalone.equals("1")) wrappedConnection.SetField(46, sItem.getGroupId());
				wrappedConnection.addBatch();
			}
			
			// now we execute the whole batch against the DB
			
			int resultCode = wrappedConnection.executeBatch();
			
			// -4 is treated as a duplicate-key rejection and reported as success. Callers are not
			// told which items were actually stored.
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
			// The catch returns false. A null list or a failing getter ends here as well.
			LoggingUtils.logError(e, logger, className, method, "while inserting in a batch a set of items in the table 'socialitems'" , null, true);
			return false;
		}
		
		// finally, we return true if all went as expected
		return true;
	}
}
