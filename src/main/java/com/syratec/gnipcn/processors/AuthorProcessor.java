package com.syratec.gnipcn.processors;

import com.syratec.gnipcn.beans.activity.ActivityBean;
import com.syratec.gnipcn.beans.activity.LocationBean;
import com.syratec.gnipcn.beans.other.AuthorExtraInfo;
import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.pojos.ExtendedAuthor;
import com.syratec.gnipcn.pojos.SocialItem;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.syratec.gnipcn.utils.TextUtils;
import com.minonix.authorManager.Author;
import com.minonix.authorManager.SOLRAuthorAccount;
import com.minonix.authorManager.SOLRNote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.solr.common.SolrInputDocument;

public class AuthorProcessor
{
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private final Logger 			logger = Logger.getLogger(AuthorProcessor.class);
	private static final String 	className = AuthorProcessor.class.getSimpleName();
	private static final String 	logLineHeader = className+"#";
	private static final String 	FIELD_ID_PREFIX = "FIELD_NAME_ID_";
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	///////////////////////////////
	// METHODS
	///////////////////////////////
	/**
	 * This method completes the info in the author coming from the social hose, in case of some fields be null and
	 * the value for them exist in the old author, retrieved from SOLR.
	 * 
	 * @param 		oldAuthorFromSolr
	 * 				the old version of the author, retrieved from SOLR
	 * 
	 * @param 		newAuthorFromSocialHose
	 * 				the new version of the author, generated from the social hose
	 * 
	 * @return		a new author, built as 'newAuthorFromSocialHose' but attributes completed from 'oldAuthorFromSolr'
	 */
	public ExtendedAuthor completeWithOldSolrInfo(Author oldAuthorFromSolr, ExtendedAuthor newAuthorFromSocialHose)
	{
		// Fills gaps in the hose author from the Solr copy and returns the same instance, changed
		// in place. It returns null if either input is null or any step throws.
		final String method="completeWithOldSolrInfo";
		
		if( oldAuthorFromSolr==null || newAuthorFromSocialHose==null	)
		{
			logger.error(logLineHeader+method+": at least one of the authors is null. We cannot work with them: ");
			logger.error(logLineHeader+method+": -> oldAuthorFromSolr: "+oldAuthorFromSolr);
			logger.error(logLineHeader+method+": -> newAuthorFromSocialHose: "+newAuthorFromSocialHose);
			return null;
		}
		
		// A throw partway leaves the hose author partly changed, even though the caller gets null.
		try
		{
			//if email field is empty
			if( (newAuthorFromSocialHose.getEmail()==null || newAuthorFromSocialHose.getEmail().trim().isEmpty()) &&
					(oldAuthorFromSolr.getEmail()!=null && !oldAuthorFromSolr.getEmail().trim().toLowerCase().equals("null") ) 	)
			{
				newAuthorFromSocialHose.setEmail(oldAuthorFromSolr.getEmail());
			}
			
			//if in the social hose we have a null, empty or zero value, we will use whatever we have in Solr. 
			if( (newAuthorFromSocialHose.getSpamScore()==null||
						newAuthorFromSocialHose.getSpamScore().trim().isEmpty()||newAuthorFromSocialHose.getSpamScore().trim().equals("0")) &&
					(oldAuthorFromSolr.getSpamScore()!=null && !oldAuthorFromSolr.getSpamScore().trim().isEmpty())
			)
			{
				newAuthorFromSocialHose.setSpamScore(oldAuthorFromSolr.getSpamScore());
			}
			
			//if enterprise score is coming null, empty or zero
			if( (newAuthorFromSocialHose.getEnterpriseScore()==null ||
					 newAuthorFromSocialHose.getEnterpriseScore().trim().isEmpty()||newAuthorFromSocialHose.getEnterpriseScore().trim().equals("0")) &&
					(oldAuthorFromSolr.getEnterpriseScore()!=null && !oldAuthorFromSolr.getEnterpriseScore().trim().isEmpty())
			)
			{
				newAuthorFromSocialHose.setEnterpriseScore(oldAuthorFromSolr.getEnterpriseScore());
			}
			
			
			//if gender is UNKNOWN (0)
			if( newAuthorFromSocialHose.getGender()==0 )
			{
				newAuthorFromSocialHose.setGender(Integer.valueOf(oldAuthorFromSolr.getGender()));
			}

			
			//if birthday is coming null, empty or zero
			if( (newAuthorFromSocialHose.getBirthDate()==null ||
					 newAuthorFromSocialHose.getBirthDate().trim().isEmpty() ||newAuthorFromSocialHose.getBirthDate().trim().equals("0")) &&
					(oldAuthorFromSolr.getBirthDate()!=null && !oldAuthorFromSolr.getBirthDate().trim().isEmpty())
			)
			{
				// The old value is only used when it is not blank, so the text "null" cannot come
				// from a null here.
				newAuthorFromSocialHose.setBirthDate(String.valueOf(oldAuthorFromSolr.getBirthDate()));
			}
			
			//if bio is coming null or empty 
						if( (newAuthorFromSocialHose.getBio()==null ||
								 newAuthorFromSocialHose.getBio().trim().isEmpty()) &&
								(oldAuthorFromSolr.getBio()!=null && !oldAuthorFromSolr.getBio().trim().toLowerCase().equals("null")) 
						)
						{
							newAuthorFromSocialHose.setBio(oldAuthorFromSolr.getBio());
						}
			
			
			//Complete these fields always. We get the values directly from Solr, no matter if the old ones are null or not...
			newAuthorFromSocialHose.setMapOfFields(oldAuthorFromSolr.getMapOfFields());
			newAuthorFromSocialHose.setMapOfFieldsId(oldAuthorFromSolr.getMapOfFieldsId());
			newAuthorFromSocialHose.setAccounts(oldAuthorFromSolr.getAccounts());
			newAuthorFromSocialHose.setNotes(oldAuthorFromSolr.getNotes());
		}
		catch(Exception e)
		{
			LoggingUtils.logError(e, logger, className, method, "when trying to complete a new author coming from the social hose with some old info retrieved from Solr", null,true);
			return null;
		}
		
		return newAuthorFromSocialHose;
	}
	
	
	/**
	 * This method completes the info in the author coming from the social hose, in case of some fields be null and
	 * the value for them exist in the old author, retrieved from the DB. 
	 * 
	 * @param 		oldAuthorFromDB
	 * 				the old version of the author, retrieved from the DB
	 * 
	 * @param 		newAuthorFromSocialHose
	 * 				the new version of the author, generated from the social hose
	 * 
	 * @return		a new author, built as 'newAuthorFromSocialHose' but attributes completed from 'oldAuthorFromDB'
	 */
	public ExtendedAuthor completeWithOldDBInfo(AuthorExtraInfo oldAuthorFromDB, ExtendedAuthor newAuthorFromSocialHose)
	{
		// This works like completeWithOldSolrInfo, but uses the DB record and leaves the field
		// maps, accounts and notes unchanged.
		final String method="completeWithOldDBInfo";
		
		if( oldAuthorFromDB==null || newAuthorFromSocialHose==null	)
		{
			logger.error(logLineHeader+method+": at least one of the authors is null. We cannot work with them: ");
			logger.error(logLineHeader+method+": -> oldAuthorFromDB: "+oldAuthorFromDB);
			logger.error(logLineHeader+method+": -> newAuthorFromSocialHose: "+newAuthorFromSocialHose);
			return null;
		}
		
		try
		{
			//if email field is empty
			if( (newAuthorFromSocialHose.getEmail()==null || newAuthorFromSocialHose.getEmail().trim().isEmpty()) &&
					(oldAuthorFromDB.getEmail()!=null && !oldAuthorFromDB.getEmail().trim().toLowerCase().equals("null") ) 	)
			{
				newAuthorFromSocialHose.setEmail(oldAuthorFromDB.getEmail());
			}
			
			//if in the social hose we have a null, empty or zero value, we will use whatever we have in the DB. 
			// If the DB has null or empty too, the final result at the end will be the same.
			if( newAuthorFromSocialHose.getSpamScore()==null||
					newAuthorFromSocialHose.getSpamScore().trim().isEmpty()||newAuthorFromSocialHose.getSpamScore().trim().equals("0") )
			{
				newAuthorFromSocialHose.setSpamScore(oldAuthorFromDB.getSpamScore());
			}
			
			//if enterprise score is coming null, empty or zero
			if( newAuthorFromSocialHose.getEnterpriseScore()==null ||
					 newAuthorFromSocialHose.getEnterpriseScore().trim().isEmpty()||newAuthorFromSocialHose.getEnterpriseScore().trim().equals("0") )
			{
				newAuthorFromSocialHose.setEnterpriseScore(oldAuthorFromDB.getEnterpriseScore());
			}
			
			
			//if gender is UNKNOWN (0)
			if( newAuthorFromSocialHose.getGender()==0 )
			{
				newAuthorFromSocialHose.setGender(Integer.valueOf(oldAuthorFromDB.getGender()));
			}

			
			//if birthday is coming null, empty or zero
			if( (newAuthorFromSocialHose.getBirthDate()==null ||
					 newAuthorFromSocialHose.getBirthDate().trim().isEmpty() ||newAuthorFromSocialHose.getBirthDate().trim().equals("0")) &&
					oldAuthorFromDB.getBirthday()!=null )
			{
				// The old value is only used when it is not null, so the text "null" cannot come
				// from a null here.
				newAuthorFromSocialHose.setBirthDate(String.valueOf(oldAuthorFromDB.getBirthday()));
			}
			
			//if bio is coming null or empty 
			if( (newAuthorFromSocialHose.getBio()==null ||
					 newAuthorFromSocialHose.getBio().trim().isEmpty()) &&
					(oldAuthorFromDB.getBio()!=null && !oldAuthorFromDB.getBio().trim().toLowerCase().equals("null")) 
			)
			{
				newAuthorFromSocialHose.setBio(oldAuthorFromDB.getBio());
			}
		}
		catch(Exception e)
		{
			LoggingUtils.logError(e, logger, className, method, "when trying to complete a new author coming from the social hose with some old info retrieved from the DB", null,true);
			return null;
		}
		
		return newAuthorFromSocialHose;
	}
	
	
	/**
	 * This method gets a social item and generates an author from it.
	 * 
	 * @param tenantId
	 * 
	 * @param item
	 * 
	 * @param activity
	 * 
	 * @return the filled author, or null if some required attribute is missing
	 */
	@SuppressWarnings("deprecation")
	public ExtendedAuthor getFilledAuthor(String tenantId, SocialItem item, ActivityBean activity)
	{
		// Builds an author from one hose activity. It returns null when the provider display name,
		// the actor, or a three-part actor id is missing.
		final String method="getFilledAuthor";
		// Time is in epoch seconds, not milliseconds. The same value is written to both
		// modification time fields.
		Long time = System.currentTimeMillis() / 1000L;
	
		// The collections start empty, so later code can add to them without null checks.
		ExtendedAuthor newAuthor = new ExtendedAuthor();
		newAuthor.setAccounts(new ArrayList<SOLRAuthorAccount>());
		newAuthor.setMapOfFields(new ConcurrentHashMap<String, String>());
		newAuthor.setMapOfFieldsId(new ConcurrentHashMap<String, String>());
		newAuthor.setNotes(new LinkedList<SOLRNote>());
		// tenantId and item must not be null. The code does not check them before use.
		newAuthor.setTenantId(tenantId.trim());
		newAuthor.setId(item.getPersonId());
		
		//getting the five9 domain id
		newAuthor.setFive9DomainId(SingletonDataCache.getUniqueInstance().getGnipProfile(item.getProfileId()).getFive9domainId4tenant());
		
		
		// getting the type
		if( activity.getProvider()==null )
		{
			logger.error(logLineHeader+method+": the attribute 'activity.provider' was null. Its absence forces us to drop the author." );
			return null;
		}
		if( activity.getProvider().getDisplayName()==null ||
				activity.getProvider().getDisplayName().trim().isEmpty() )
		{
			logger.error(logLineHeader+method+": the attribute 'activity.provider.displayName' was null. Its absence forces us to drop the author." );
			return null;
		}
		newAuthor.setType(activity.getProvider().getDisplayName());
		
		
		//getting the locale from the geo coordinates
		String locale = null;
		if( activity.getGeo()!=null && activity.getGeo().getCoordinates()!=null )
		{
			try 
			{
				// The locale is the coordinates joined with a comma, index 0 first, for example
				// [40.4, -3.7] gives "40.4,-3.7". An array shorter than two entries is caught,
				// logged, and leaves the locale unset.
				locale = String.valueOf(activity.getGeo().getCoordinates()[0])+","+String.valueOf(activity.getGeo().getCoordinates()[1]);
				newAuthor.setLocale(locale);
			}
			catch (Exception e) 
			{
				LoggingUtils.logError(e, logger, className, method, "parsing the geo point coordinates", null,true);
			}
		}
		
		
		if( activity.getActor()==null )
		{
			logger.error(logLineHeader+method+": the attribute 'activity.actor' was null. Its absence forces us to drop the author." );
			return null;
		}
		
		
		if( activity.getActor().getId()==null || activity.getActor().getId().trim().isEmpty() )
		{
			logger.error(logLineHeader+method+": the attribute 'activity.actor.id' was null or empty. Its absence forces us to drop the author." );
			return null;
		}
		newAuthor.setBio("-");
		// The bio defaults to "-" when the summary is blank, so it is never empty.
		if( activity.getActor().getSummary()!=null && !activity.getActor().getSummary().trim().isEmpty() )
		{
			newAuthor.setBio(activity.getActor().getSummary().trim());
		}
		
		// The lowercase location name is used only when the coordinates gave no locale.
		if( locale==null && activity.getActor().getLowercaseLocation()!=null && activity.getActor().getLowercaseLocation().getDisplayName()!=null )
		{
			locale = activity.getActor().getLowercaseLocation().getDisplayName().trim();
			newAuthor.setLocale(locale);
		}
		
		//tokenizing the actor id, expected to have three parts
		TextUtils txtUtils = new TextUtils();
		String id = activity.getActor().getId();
		// The id must split into exactly three parts on ":". For example, "a:b:12345" gives the
		// handle id "12345".
		String[] tokenizedId = txtUtils.tokenizeText(id, ":");
		if( tokenizedId.length!=3 )
		{
			logger.error(logLineHeader+method+": the attribute 'activity.actor.id' has an unexpected structure ["+id+"]. It forces us to drop the author." );
			return null;
		}
			
		//getting the handleId
		newAuthor.setHandleId(tokenizedId[2].trim());
		
		
		//getting the name
		newAuthor.setName(item.getAuthorAccount().trim());
		
		
		//getting the handle name
		
		newAuthor.setHandleName(item.getAuthorAccount().trim());
		
		
		//getting fname and last name
		String[] tokenizedName = txtUtils.tokenizeText(item.getAuthor().trim(), " ");
		// Name split on spaces: "Ann" gives fname only. "Ann Lee" gives Ann / Lee. "Ann May Lee"
		// gives "Ann May" / Lee. With four or more words, the first two form fname and the next
		// two form lname, and any words after the fourth are dropped. With zero tokens, fname
		// stays "" and lname stays unset.
		newAuthor.setFname("");
		if( tokenizedName.length==1 ){
			newAuthor.setFname(item.getAuthor().trim());
		}else if( tokenizedName.length==2 ){
			newAuthor.setFname(tokenizedName[0]);
			newAuthor.setLname(tokenizedName[1]);
		}else if( tokenizedName.length==3 ){
			newAuthor.setFname(tokenizedName[0]+" "+tokenizedName[1]);
			newAuthor.setLname(tokenizedName[2]);
		}else if( tokenizedName.length>=4 ){
			newAuthor.setFname(tokenizedName[0]+" "+tokenizedName[1]);
			newAuthor.setLname(tokenizedName[2]+" "+tokenizedName[3]);
		}
				
		
		//getting the location name
		
		LocationBean tmpUppercLocation = activity.getActor().getUppercaseLocation();
		LocationBean tmpLowercLocation = activity.getActor().getLowercaseLocation();
		// If both locations exist, the one with a display name wins. If both have one, the longer
		// wins, and on a tie the uppercase one wins. If neither has a name, the value stays "".
		String locationName="";
		if( tmpUppercLocation!=null && tmpLowercLocation!=null )
		{
			//hold on!, maybe the displayName is null... In this case, we use the other one. In case they are both not null, we take the longest one!
			if( tmpUppercLocation.getDisplayName()==null || tmpLowercLocation.getDisplayName()==null )
			{
				if( tmpUppercLocation.getDisplayName()==null )
				{
					locationName = tmpLowercLocation.getDisplayName();
				}
				else
				{
					locationName = tmpUppercLocation.getDisplayName();
				}
			}
			else
			{
				locationName = tmpUppercLocation.getDisplayName();
				if( tmpLowercLocation.getDisplayName().length()>locationName.length() )
				{
					locationName = tmpLowercLocation.getDisplayName();
				}
			}
		}
		else
		{
			if( tmpUppercLocation!=null || tmpLowercLocation!=null )
			{
				if( tmpUppercLocation==null )
				{
					//the uppercase location is null, let's check the lowercase one
					if( tmpLowercLocation.getDisplayName()!=null )
					{
						locationName = tmpLowercLocation.getDisplayName();
					}
					//in whatever other case, the locationName stays empty..
				}
				else
				{
					if( tmpUppercLocation.getDisplayName()!=null )
					{
						locationName = tmpUppercLocation.getDisplayName();
					}
					//in whatever other case, the locationName stays empty...
				}
			}
		}
		newAuthor.setLocationName(locationName);
		
		
		//setting opposite value, in case of one exists and the other is empty..
		if( newAuthor.getLocale()==null || newAuthor.getLocale().trim().isEmpty() )
		{
			if( newAuthor.getLocationName()!=null ){
				newAuthor.setLocale(newAuthor.getLocationName());
			}
		}
		else
		{
			if( newAuthor.getLocationName()==null || newAuthor.getLocationName().trim().isEmpty() )
			{
				newAuthor.setLocationName(newAuthor.getLocale());
			}
		}
		
		
		//getting the gender
		//TODO this MUST be implemented in the future!!
		newAuthor.setGender("");
		
		
		//getting the influence score
		newAuthor.setInfluenceScore("0");
		// A klout score of -1 means no score, and the influence score stays "0".
		if( activity.getGnip()!=null && activity.getGnip().getKlout_score()!=-1 )
		{
			newAuthor.setInfluenceScore(String.valueOf(activity.getGnip().getKlout_score()));
		}
		
		
		//getting the image and profile url
		newAuthor.setImageURL("");
		if( activity.getActor().getImage()!=null ){
			newAuthor.setImageURL(activity.getActor().getImage());
		}
		newAuthor.setProfileURL("");
		// The actor was already checked for null above, so this test always passes. A null link
		// still makes profileURL null.
		if( activity.getActor()!=null ){
			newAuthor.setProfileURL(activity.getActor().getLink());
		}
		
		
		//populating the map
		newAuthor.AddField(	"id", newAuthor.getId());
		newAuthor.AddField(	"tenant_Id", newAuthor.getTenantId());
		newAuthor.AddField(	"tenantid", newAuthor.getTenantId());
		newAuthor.AddField(	"type", newAuthor.getType());
		newAuthor.AddField(	"objtype", "author");
		
		if( newAuthor.getLocale()!=null && !newAuthor.getLocale().trim().isEmpty() )
		{
			newAuthor.AddField(	"city", newAuthor.getLocale());
		}
		if( newAuthor.getLocationName()!=null && !newAuthor.getLocationName().trim().isEmpty() )
		{
			newAuthor.AddField(	"state", newAuthor.getLocationName());
			// country takes the locale, not the location name.
			newAuthor.AddField(	"country", newAuthor.getLocale());
		}
		newAuthor.AddField(	"name", newAuthor.getName());
		newAuthor.AddField(	"handle_name", newAuthor.getHandleName());
		newAuthor.AddField(	"handlename", newAuthor.getHandleName());
		newAuthor.AddField(	"handle_id", newAuthor.getHandleId());
		newAuthor.AddField(	"handleid", newAuthor.getHandleId());
		newAuthor.AddField(	"first_name", newAuthor.getFname());
		newAuthor.AddField(	"firstname", newAuthor.getFname());
		newAuthor.AddField(	"last_name", newAuthor.getLname());
		newAuthor.AddField(	"lastname", newAuthor.getLname());
		newAuthor.AddField(	"gender", newAuthor.getGenderString());
		newAuthor.AddField(	"influence_score", newAuthor.getInfluenceScore());
		newAuthor.AddField(	"influencescore", newAuthor.getInfluenceScore());
		newAuthor.AddField(	"image_url", newAuthor.getImageURL());
		newAuthor.AddField(	"imageurl", newAuthor.getImageURL());
		newAuthor.AddField(	"avatar", newAuthor.getImageURL());
		newAuthor.AddField(	"profile_url", newAuthor.getProfileURL());
		newAuthor.AddField(	"profileurl", newAuthor.getProfileURL());
		newAuthor.AddField(	"modification_time", String.valueOf(time));
		newAuthor.AddField(	"modificationtime", String.valueOf(time));
		newAuthor.AddField(	"bio", newAuthor.getBio());
		
		
		return newAuthor;
	}


	
	/**
	 * Builds a new parent contact document with one child account document. Creation and
	 * modification times are both "now" in seconds.
	 */
	public SolrInputDocument getSolrInputDocument4NewAuthor(ExtendedAuthor author)
	{
		final String method="getSolrInputDocument4NewAuthor";
		SolrInputDocument contactDoc = new SolrInputDocument();
		Long time = System.currentTimeMillis() / 1000L;
				
		//Adding basic author fields to the document
		contactDoc.addField("id", author.getId());
		contactDoc.addField("objtype", "author");
		contactDoc.addField("tenant_Id", author.getTenantId());
		contactDoc.addField("creation_time", time);
		contactDoc.addField("modification_time", time);
		// _root_ is set to the parent's own id, so it is in the same block as its child documents.
		contactDoc.setField("_root_", author.getId());		
		
		
		Map<String,String> systemFields = SingletonDataCache.getUniqueInstance().getNamesIdsMap();
		// vccFields is null when the tenant has no entry in the cache. That case only logs a
		// warning.
		HashMap<String,String> vccFields = SingletonDataCache.getUniqueInstance().getCustomVccFields_NamesIdsMap().get(author.getTenantId());
		
		//this is basically a list of the fields we want to fill...
		List<String> fieldsToConsider = Arrays.asList(SingletonDataCache.getUniqueInstance().getFieldsToConsider().trim().toLowerCase().replace("_", "").split(","));
		
		//adding dynamic system fields
		String parsedKey=null;
		HashMap<String,String> auxMap = new HashMap<String, String>();
		for( Map.Entry<String,String> entry: systemFields.entrySet() )
		{
			parsedKey= entry.getKey().trim().toLowerCase().replace("_", "");
			
			if( fieldsToConsider.contains(parsedKey) )
			{
				// vcc entries are added after system entries, so on the same trimmed key the vcc
				// id wins.
				auxMap.put(entry.getKey().trim(), entry.getValue().trim() );
			}
		}
		
		//adding dynamic vcc fields
		if( vccFields!=null && !vccFields.isEmpty() )
		{
			for( Map.Entry<String,String> entry: vccFields.entrySet() )
			{
				parsedKey= entry.getKey().trim().toLowerCase().replace("_", "");
				
				if( fieldsToConsider.contains(parsedKey) )
				{
					auxMap.put(entry.getKey().trim(), entry.getValue().trim() );
				}
			}
		}
		else
		{
			logger.warn(logLineHeader+method+": ATTENTION: we could not find any vcc fields for this tenant ("+author.getTenantId()+"). Please, check whether this is correct or not. ");
		}
		
		//finally adding the collected fields
		for( Map.Entry<String,String> entry: auxMap.entrySet() ) 
		{
			//cleaning the key
			parsedKey=entry.getKey().toLowerCase().replace("_", "");
			
			// The value comes from the author's field map under the normalized key. It is null if
			// the map has no such entry.
			contactDoc.addField(entry.getKey(), author.getField(parsedKey));
			// A parallel field holds the configured field id for each added field, named with the
			// prefix plus the field name.
			contactDoc.addField(FIELD_ID_PREFIX+entry.getKey(), entry.getValue().trim() );
			logger.info(logLineHeader+method+": - Field to be added: "+String.format("name=%s value=%s field=%s id=%s", entry.getKey(), author.getField(parsedKey), (FIELD_ID_PREFIX+entry.getKey()), entry.getValue().trim() ));
		}
		
		
		//*****************
		//Adding Accounts//
		//*****************
		SolrInputDocument accountDoc = new SolrInputDocument();		
		// Each new account gets a fresh random id, so calling this twice for one author gives two
		// different accounts.
		accountDoc.addField("id", UUID.randomUUID().toString());
		accountDoc.addField("objtype", "account");
		accountDoc.addField("type", author.getType());
		accountDoc.addField("handle_name", author.getHandleName());
		accountDoc.addField("handle_id", author.getHandleId());
		accountDoc.addField("image_url", author.getImageURL());
		accountDoc.addField("update_time", time);
		accountDoc.addField("profile_url", author.getProfileURL());
		
		
		//Adding original child account into the parent doc
		contactDoc.addChildDocument(accountDoc);		
		return contactDoc;
	}
	
	
	/**
	 * This method takes an author and generates a SolrInputDocument from them
	 * 
	 * @param author
	 * the author to be updated
	 * 
	 * @return
	 * the updated solr document, ready to be updated
	 */
	public SolrInputDocument getSolrInputDocumentToUpdateAuthor(ExtendedAuthor author)
	{
		
		// Rebuilds the whole contact document from the merged author. The id, tenant and creation
		// time come from the author's field map, and the children come from its accounts and
		// notes.
		final String method="getSolrInputDocumentToUpdateAuthor";
		SolrInputDocument contactDoc = new SolrInputDocument();
		Long time = System.currentTimeMillis() / 1000L;
		
		
		//Adding basic author fields to the document
		//Here we recover the id, objtype, tenant_Id and creation_time values directly from the old doc
		contactDoc.addField("id", 	author.getField("id")				);
		contactDoc.addField("objtype", "author");
		contactDoc.addField("tenant_Id", 	author.getField("tenant_Id")											);
		
		try 
		{
			// If the stored value is not a Long, the cast fails and is logged without rethrowing,
			// and the document has no creation_time.
			contactDoc.addField("creation_time", 	(Long) author.getField("creation_time")							);
		} 
		catch (Exception e) 
		{
			LoggingUtils.logError(e, logger, className, method, "when trying to cast the old contact's creation_time from Object to Long.", "its value is: "+author.getField("creation_time"), false);
		}
		
		contactDoc.addField("modification_time", time);
		contactDoc.setField("_root_", author.getField("id"));
		
		
		Map<String,String> systemFields = SingletonDataCache.getUniqueInstance().getNamesIdsMap();
		HashMap<String,String> vccFields = SingletonDataCache.getUniqueInstance().getCustomVccFields_NamesIdsMap().get(author.getTenantId());
		
		//this is basically a list of the fields we want to fill...
		List<String> fieldsToConsider = Arrays.asList(SingletonDataCache.getUniqueInstance().getFieldsToConsider().trim().toLowerCase().replace("_", "").split(","));
		
		//adding dynamic system fields
		String parsedKey=null;
		HashMap<String,String> auxMap = new HashMap<String, String>();
		for( Map.Entry<String,String> entry: systemFields.entrySet() )
		{
			parsedKey= entry.getKey().trim().toLowerCase().replace("_", "");
			
			if( fieldsToConsider.contains(parsedKey) )
			{
				auxMap.put(entry.getKey().trim(), entry.getValue().trim() );
			}
		}
		
		//adding dynamic vcc fields
		if( vccFields!=null && !vccFields.isEmpty() )
		{
			for( Map.Entry<String,String> entry: vccFields.entrySet() )
			{
				parsedKey= entry.getKey().trim().toLowerCase().replace("_", "");
				
				if( fieldsToConsider.contains(parsedKey) )
				{
					auxMap.put(entry.getKey().trim(), entry.getValue().trim() );
				}
			}
		}
		else
		{
			logger.warn(logLineHeader+method+": ATTENTION: we could not find any vcc fields for this tenant ("+author.getTenantId()+"). Please, check whether this is correct or not. ");
		}
		
		//finally adding the collected fields
		for( Map.Entry<String,String> entry: auxMap.entrySet() ) 
		{
			//cleaning the key
			parsedKey=entry.getKey().toLowerCase().replace("_", "");
			
			contactDoc.addField(entry.getKey(), author.getField(parsedKey));
			contactDoc.addField(FIELD_ID_PREFIX+entry.getKey(), entry.getValue().trim() );
			logger.info(String.format("name=%s value=%s field=%s id=%s", entry.getKey(), author.getField(parsedKey), (FIELD_ID_PREFIX+entry.getKey()), entry.getValue().trim() ));
		}
		
		
		
		/*
		 * Adding original child accounts into the parent doc
		 */
		SolrInputDocument newChild = null;
		// getAccounts and getNotes must not be null. completeWithOldSolrInfo sets them from the
		// Solr author.
		for(SOLRAuthorAccount account: author.getAccounts())
		{
			newChild = new SolrInputDocument();
			newChild.setField("id", 		account.getField(SOLRAuthorAccount.fieldsNames.id.name())				);
			newChild.setField("objtype", 	"account"									); 
			newChild.setField("type", 		account.getField(SOLRAuthorAccount.fieldsNames.type.name())			);
			newChild.setField("handle_name",account.getField(SOLRAuthorAccount.fieldsNames.handle_name.name()));
			newChild.setField("handle_id", 	account.getField(SOLRAuthorAccount.fieldsNames.handle_id.name())		);
			newChild.setField("image_url", 	account.getField(SOLRAuthorAccount.fieldsNames.image_url.name())		);
			newChild.setField("update_time",account.getField(SOLRAuthorAccount.fieldsNames.update_time.name())	);
			newChild.setField("relation", 	account.getField(SOLRAuthorAccount.fieldsNames.relation.name())		);
			newChild.setField("profile_url",account.getField(SOLRAuthorAccount.fieldsNames.profile_url.name())	);
			
			
			contactDoc.addChildDocument(newChild);
			
			//the first account image becomes the author avatar
			if( contactDoc.getField("avatar")==null )
			{
				contactDoc.addField("avatar", account.getField(SOLRAuthorAccount.fieldsNames.image_url.name()) );
			}
	    }
		
	    
		
		SolrInputDocument noteDoc = null;
		// Notes are copied field by field as child documents and keep their original ids and
		// times.
		for( SOLRNote note: author.getNotes() )
		{
			noteDoc = new SolrInputDocument();
			noteDoc.setField("id", 					note.getField("id")	);
			noteDoc.setField("objtype", 			"note"						);
			noteDoc.setField("creation_time", 		note.getField("creation_time"));
			noteDoc.setField("modification_time", 	note.getField("modification_time")	);
			noteDoc.setField("note", 				note.getField("note")				);
			noteDoc.setField("social_item_id", 		note.getField("social_item_id")	);
			noteDoc.setField("author_id", 			note.getField("author_id")			);
			noteDoc.setField("name", 				note.getField("name")				);
			noteDoc.setField("agent_id", 			note.getField("agent_id")			);
			
			contactDoc.addChildDocument(noteDoc);            
	    }
		
		return contactDoc;
	}

	
}
