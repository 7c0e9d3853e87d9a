/*
 * Stores and looks up authors in a per-tenant Solr collection, and mirrors them into relational
 * tables through ODBCAccess connections that TenantAccessManager hands out. In Solr each author is
 * a parent document (objtype:author) with child documents for social accounts and notes.
 * parseDocument and createSolrInputDocumentFromContact convert between that nested form and Author
 * objects. updateContactInSOLR writes the database first, then either adds a new Solr document or
 * merges into the stored one and re-adds it. The Facebook and Twitter loaders fill an Author's
 * fields from the remote profile and append one account. Most methods catch exceptions, log them
 * and return null, -1 or nothing instead of throwing.
 */
package com.minonix.authorManager;

import com.re.common.ODBCAccess;
import com.re.common.TenantAccessManager;
import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;
import com.restfb.DefaultFacebookClient;
import com.restfb.FacebookClient;
import com.restfb.Parameter;
import com.restfb.Version;
import com.restfb.json.JsonObject;
import com.restfb.types.User;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CoreAdminRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Only static helpers and one constant, so there is no shared mutable state; each call fetches its
 * own logger and opens and releases its own database connection.
 */
public class SOLRAuthorRequests {

	/**
	 * parseDocument sends field names that start with this prefix to AddFieldId instead of
	 * AddField, so they land in the author's field-id map rather than its ordinary fields.
	 */
	private static final String FIELD_ID_PREFIX = "FIELD_NAME_ID_";

	/**
	 * Builds a client that finds the cluster through the ZooKeeper hosts in zkHosts and targets
	 * the collection "tenant_" + tenantId; for example, tenant 42 gives "tenant_42". Returns null
	 * if construction fails. The caller owns the client and releases it with close.
	 */
	public static CloudSolrClient getSOLRConnection(String zkHosts,String tenantId)

	{
		LoggerI log = Log5jImp.getInstance();
		try{
			CloudSolrClient cloudSolrClient = new CloudSolrClient(zkHosts);
			cloudSolrClient.setDefaultCollection("tenant_"+tenantId);
			// The ZooKeeper client timeout is in milliseconds, so 20000 means 20 seconds.
			cloudSolrClient.setZkClientTimeout(20000);
	
			return cloudSolrClient;
	        }catch(Exception e){
				log.exception(e,"SOLRAuthorRequests::getSOLRConnection - EXCEPTION select");
			}
			return null;
	}

	/**
	 * Accepts null and only logs failures, so it can be called from cleanup paths without a guard.
	 */
	public static void close(CloudSolrClient cloudSolrClient){
		LoggerI log = Log5jImp.getInstance();
		try{
			if (cloudSolrClient != null){
				cloudSolrClient.shutdown();
			}
		}catch(Exception e){
			log.exception(e,"SOLRAuthorRequests::close - EXCEPTION select");
		}
	}

	/**
	 * Sends a core-admin Create request that uses collectionName as both the core name and the
	 * instance directory. The try-with-resources closes the temporary client afterwards. A failed
	 * create is only logged, never reported to the caller.
	 */
	public static void createCollection(String zkHosts, String collectionName)
	{
		LoggerI log = Log5jImp.getInstance();
		try(CloudSolrClient cloudSolrClient = new CloudSolrClient(zkHosts)){
			CoreAdminRequest.Create aCreateRequest = new CoreAdminRequest.Create();
			aCreateRequest.setCoreName(collectionName);
			aCreateRequest.setInstanceDir(collectionName);
			aCreateRequest.process(cloudSolrClient);
		}catch(Exception e){
			log.exception(e,"SOLRAuthorRequests:  authorSearch - EXCEPTION select");
		}

	}
	
	// ******************************************************************************
	// This method updates the author in Mysql  
	//	  - create if not exists 
	//    - update if exists  
	//
	// ******************************************************************************
	public static void updateContactInDatabase(Author contact)
	{
		LoggerI log = Log5jImp.getInstance();
		
		// authorExists returns 1 only when the id is stored under this same tenant. Both 0
		// (absent, or owned by another tenant) and -1 (driver, connection or query failure) take
		// the insert branch. A non-numeric tenant id throws NumberFormatException, which is caught
		// and logged below.
		try{
			
  		    // Now update Mysql  	   
			if(authorExists(Long.parseLong(contact.getTenantId()),contact.getId()) == 1 )
			   updateAuthorInDatabase(contact);
			else
			   saveNewAuthorInDatabase(contact);

		}catch(Exception e){
			log.exception(e,"SOLRAuthorRequests:  updateContactInDatabase - EXCEPTION");
		}
	}
	
	// ******************************************************************************
	// This method select and update the SOLR and Mysql  
	//	  - create if not exists (with insertNew data)
	//    - merge on if exists  
	//
	// ******************************************************************************
	public static void updateContactInSOLR(CloudSolrClient cloudSolrClient,Author contact)
	{
		 LoggerI log = Log5jImp.getInstance();
		 try{

  		    // A null author or a null tenant id returns before either store is touched.
  		    if(contact == null)  
		    	return;

			if(contact.getTenantId() == null)
		    	return;

  		    // Now update Mysql  	   
			updateContactInDatabase(contact);

			// The relational write just above has already run, so it stays in place even if this
			// lookup or the Solr add fails. getContact returns null both when no document matches
			// and when the query fails, so either case takes the insert branch.
			Author existingContact = getContact(cloudSolrClient,contact.getTenantId(),contact.getId());

			if(existingContact == null)
			{
			   SolrInputDocument contactDoc = createSolrInputDocumentFromContact(contact);	
			   cloudSolrClient.add(contactDoc);
			   // The commit follows each add immediately, so later getContact calls for this
			   // author see the new document.
			   cloudSolrClient.commit();
			   log.debug("updateContactInSOLR: Author[%s] SUCCESS ",contact.getId());
			   return;
			}
            
			log.debug("SOLRAuthorRequests: :updateContactInSOLR - Merging with existing contact before  ");
			existingContact.printContactInfo();

			
			// mergeContact folds the incoming values into the stored author. The merged stored
			// object, not the incoming contact, is what gets converted and re-added below.
			existingContact.mergeContact(contact);
		    
			log.debug("SOLRAuthorRequests: :updateContactInSOLR - Merging with existing contact after   ");
			existingContact.printContactInfo();
	
			SolrInputDocument contactDoc = createSolrInputDocumentFromContact(existingContact);
	        
			ArrayList <SolrInputDocument> documents = new ArrayList<>();
			documents.add(contactDoc);
			cloudSolrClient.add(documents);
			cloudSolrClient.commit();

		 }catch(Exception e){
			log.exception(e,"SOLRAuthorRequests:  updateContactInSOLR - EXCEPTION select");
		 }

		return;

	}

	// search over all fields, return the full search item
	public static List<Author> searchContacts(CloudSolrClient cloudSolrClient,String tenantId,String regEx, int size)
	{
		LoggerI log = Log5jImp.getInstance();
		
		try{
			// regEx is appended after "allFields:" without escaping, so any Solr query syntax in
			// it is interpreted rather than matched literally.
			if(regEx == null)
               return null;

			String searchQuery = "allFields:"+regEx;
			log.debug("AuthorManager: searchContacts tenantId[%s] regEx[%s]",tenantId.toString(),searchQuery);
			// Returns null for a null regEx, a null tenantId (its toString throws inside the try)
			// or a failed search. An empty list means hits were found but none parsed, or nothing
			// matched.
			SolrDocumentList solrList = searchContact(cloudSolrClient,searchQuery,size);
			
			if(solrList == null)
			   return null;

			List<Author> listOfauthors    = new LinkedList<Author>();

			// parseDocument returns null for documents with no tenant or id, and those are
			// skipped, so the list can be shorter than the number of hits.
			for (SolrDocument currentDoc : solrList)
			{
				Author currentAuthor = parseDocument(currentDoc);
				if(currentAuthor == null)
				continue;

				listOfauthors.add(currentAuthor);

			}
			return listOfauthors;

		}catch(Exception e){
			log.exception(e,"SOLRAuthorRequests:  searchContacts - EXCEPTION select");
		}
		return null;

	}

	/**
	 * Looks up one author by exact id. Escaping makes characters such as ':' match literally. With
	 * no hit, get(0) throws inside the try, and the result is null just as for a failed query.
	 * tenantId is only logged; the collection comes from the client's default.
	 */
	public static Author getContact(CloudSolrClient cloudSolrClient,String tenantId, String authorId)
	{
		LoggerI log = Log5jImp.getInstance();
		
		try{
			if(authorId == null) return null;

			String searchQuery = "id:"+ClientUtils.escapeQueryChars(authorId);
			log.debug("AuthorManager: getAuthor tenantId[%s] searchQuery[%s]",tenantId,searchQuery);
			SolrDocumentList solrList = searchContact(cloudSolrClient,searchQuery,1);
			if(solrList == null) return null;

			return parseDocument(solrList.get(0));

		}catch(Exception e){
			log.exception(e,"SOLRAuthorRequests:  getAuthor - EXCEPTION select");
		}
		return null;

	}

	public static Map<String,Author> getContacts(CloudSolrClient cloudSolrClient, String tenantId,List<String> contactsIds)
	{
		LoggerI log = Log5jImp.getInstance();
		
		try{
			if(contactsIds == null) return null;

			// Every id is appended with a leading " OR ", which works because the group already
			// starts with a fixed term. For example, ids [a, b] give
			// "id:(-44444444444444444444444446556 OR a OR b )".
			String searchQuery = "id:(-44444444444444444444444446556";
			for(String currentConactId : contactsIds){
				searchQuery+= " OR "+ClientUtils.escapeQueryChars(currentConactId)+"";	
			}
			searchQuery+=" )";

			log.debug("AuthorManager: getContacts tenantId[%s] searchQuery[%s]",tenantId,searchQuery);
			// At most 200 rows are requested, so ids beyond the first 200 matches are not
			// returned.
			SolrDocumentList solrList = searchContact(cloudSolrClient,searchQuery,200);
			if(solrList == null) return null;

			// Results are keyed by author id. A repeated id keeps the last parsed document.
			Map<String,Author> mapOfauthors  = new ConcurrentHashMap<>();

			for (SolrDocument currentDoc : solrList)
			{
				Author currentAuthor = parseDocument(currentDoc);
				if(currentAuthor == null)
				continue;

				mapOfauthors.put(currentAuthor.getId(),currentAuthor);

			}
			return mapOfauthors;

		}catch(Exception e){
			log.exception(e,"SOLRAuthorRequests:  getAuthor - EXCEPTION select");
		}
		return null;

	}

	public static Author getAuthorByEmail(CloudSolrClient cloudSolrClient, String tenantId,String email)
	{
		LoggerI log = Log5jImp.getInstance();
		
		try{
			if(email == null) return null;

			// Escaping turns query characters into literals; for example, a '+' in the address
			// becomes '\+'. The query matches either the lowercase email field or the capitalized
			// Email field.
			String escapedEmail = ClientUtils.escapeQueryChars(email);
			String searchQuery = "(email:"+escapedEmail+" OR Email:"+escapedEmail+")";

			log.debug("");
			log.debug("AuthorManager: getAuthorByEmail  tenantId[%s] searchQuery[%s]",tenantId.toString(),searchQuery);
			log.debug("");
			SolrDocumentList solrList = searchContact(cloudSolrClient,searchQuery,1);
			// Only the first hit is used. An empty or null result falls through to return null.
			if((solrList!= null) && (solrList.size() > 0))
			{
				log.debug("");
				log.debug("RES FOUND %s",solrList.toString());
				log.debug("  item 0 %s",solrList.get(0).toString());
				log.debug("");
				return parseDocument(solrList.get(0));
			}

		}catch(Exception e){
			log.exception(e,"SOLRAuthorRequests:  getAuthorByEmail - EXCEPTION select");
		}
		return null;

	}

	// find by direct social account entry, return the full search item

	public static Author getAuthorBySocialAccount(CloudSolrClient cloudSolrClient, String tenantId,String acountQuery)
	{
		LoggerI log = Log5jImp.getInstance();
		try{
			if(acountQuery == null) return null;

			String escapedAccount = ClientUtils.escapeQueryChars(acountQuery);
			String searchQuery = "handle_id:"+escapedAccount+" OR  handle_name:"+escapedAccount;

			log.debug("AuthorManager: getAuthorBySocialAccount  tenantId[%s] searchQuery[%s]",tenantId.toString(),searchQuery);
			SolrDocumentList solrList = searchContactBySocialAccount(cloudSolrClient,searchQuery,1);
			if((solrList!= null) && (solrList.size() > 0))
			{
				return parseDocument(solrList.get(0));
			}

		}catch(Exception e){
			log.exception(e,"SOLRAuthorRequests:  getAuthorBySocialAccount - EXCEPTION select");
		}
		return null;

	}

	@SneakyThrows
	private static SolrDocumentList searchContact(CloudSolrClient cloudSolrClient, String searchQuery,int size)
	{
		LoggerI log = Log5jImp.getInstance();

		try{

			// Example: the query id:abc becomes {!parent which="id:abc AND objtype:author"}.
			// quoteLocalParamValue stops any quote or backslash in the query from ending the
			// quoted value early.
			String query = new StringBuilder()
					.append("{!parent which=\"")
					.append(quoteLocalParamValue(searchQuery))
					.append(" AND objtype:author\"}").toString();

			// The [child] transformer attaches each author's children, keeping account children
			// whose type is not none and all note children. parseDocument reads these attached
			// children.
			String fieldList = "*,[child parentFilter=objtype:author childFilter=\"(objtype:account AND NOT type:none) OR objtype:note\"]";
			
			log.debug("searchContact:: Query [%s]", query);

			SolrQuery solrQuery = new SolrQuery();
			solrQuery.setQuery(query);
			solrQuery.set("defType", "edismax");
			solrQuery.setParam("fl", fieldList);
			solrQuery.setStart(0);
			solrQuery.setRows(size);

			QueryResponse response = cloudSolrClient.query(solrQuery);

			if(response == null){ return null; }

			return response.getResults();

		}
		catch (SolrServerException e) {
			log.exception(e,"EXCEPTION:: solr server");
		}
		return null;

	}

	/**
	 * Backslashes are doubled first and quotes escaped second, so the backslashes added for quotes
	 * are not doubled again. For example, a\"b becomes a\\\"b. A null value throws
	 * NullPointerException; both callers build non-null queries.
	 */
	private static String quoteLocalParamValue(String value)
	{
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * Unlike searchContact, the query here is the body of the parent query and is matched against
	 * child documents. which="objtype:author" then maps each matching child to its parent author.
	 * The field list, paging and error handling are the same.
	 */
	@SneakyThrows
	private static SolrDocumentList searchContactBySocialAccount(CloudSolrClient cloudSolrClient, String searchQuery,int size)
	{
		LoggerI log = Log5jImp.getInstance();

		try{

			// Example: "handle_id:jdoe OR  handle_name:jdoe" becomes {!parent
			// which="objtype:author"}handle_id:jdoe OR  handle_name:jdoe.
			String query = new StringBuilder("{!parent which=\"objtype:author\"}").append(searchQuery).toString();
			String fieldList = "*,[child parentFilter=objtype:author childFilter=\"(objtype:account AND NOT type:none) OR objtype:note\"]";
			
			log.debug("searchContact:: Query [%s]", query);

			SolrQuery solrQuery = new SolrQuery();
			solrQuery.setQuery(query);
			solrQuery.set("defType", "edismax");
			solrQuery.setParam("fl", fieldList);
			solrQuery.setStart(0);
			solrQuery.setRows(size);
			
			QueryResponse response = cloudSolrClient.query(solrQuery);

			if(response == null){ return null; }

			return response.getResults();

		}
		catch (SolrServerException e) {
			log.exception(e,"EXCEPTION:: solr server");
		}
		return null;

	}

	
	// This method parse the author information
	// and construct an author object with its accounts and notes
	public static Author parseDocument(SolrDocument contactDocument) {

		LoggerI log = Log5jImp.getInstance();

		try {

			if (contactDocument == null)
				return null;

			Collection<String> fieldNames = contactDocument.getFieldNames();

			if(fieldNames == null) { return null; }

			// The tenant id can not be empty
			String defaultId = "-1";
			// Both the id and the tenant start as "-1". The checks after the loop return null for
			// any document whose fields did not replace either value.
			Author solrauthor = new Author(defaultId,defaultId, null);

			// Every stored field is copied as a string through String.valueOf; a multi-valued
			// field is passed once per value. If one field fails, the error is logged and the
			// remaining fields are still copied.
			for (String fieldName : fieldNames) {
				try {
					Collection<Object> fieldValueCollection = contactDocument.getFieldValues(fieldName);
					for (Object fieldValue : fieldValueCollection)
					{
						
						if(!fieldName.startsWith(FIELD_ID_PREFIX)) {
						   solrauthor.AddField(fieldName, String.valueOf(fieldValue));
						}
						else {
						   String fieldId = String.valueOf(fieldValue);
						   solrauthor.AddFieldId(fieldName, fieldId);
						}
					}
					
				} catch (Exception e) {
					log.exception(e, "EXCEPTION::SOLRAuthorRequests parseDocument AUTHOR");
				}
			}

			// The author id  & tenantid can not be "-1"
			if (solrauthor.getTenantId().equalsIgnoreCase(defaultId)) {
				return null;
			}

			if (solrauthor.getId().equalsIgnoreCase(defaultId)) {
				return null;
			}

			// Children are present only when the search attached them through the [child]
			// transformer. A stored value that is not a String makes its cast throw, and the outer
			// catch then returns null for the whole author, except for the guarded time and
			// relation fields.
			List<SolrDocument> childDocs = contactDocument.getChildDocuments();
			if (childDocs != null) {
				for (SolrDocument childDoc : childDocs) {
					
					String objtype = (String) childDoc.getFieldValue("objtype");
					String childId = (String) childDoc.getFieldValue("id");
					
					
					if ("account".equalsIgnoreCase(objtype)) {
						String type = (String) childDoc.getFieldValue("type");
						// Skips the type "None" placeholder child that
						// createSolrInputDocumentFromContact writes for authors with no accounts.
						if ("None".equals(type))
							continue;
						SOLRAuthorAccount account = new SOLRAuthorAccount();
						// The account's id field is set to the author's id, not the child
						// document's own id. Notes, by contrast, keep their child id.
						account.putField(SOLRAuthorAccount.fieldsNames.id.name(), solrauthor.getId());
						account.putField(SOLRAuthorAccount.fieldsNames.type.name(), type);
						account.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(),(String) childDoc.getFieldValue("handle_name"));
						account.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), (String) childDoc.getFieldValue("handle_id"));
						account.putField(SOLRAuthorAccount.fieldsNames.image_url.name(), (String) childDoc.getFieldValue("image_url"));	

						// If update_time is not a String, only this field is skipped; the account
						// is still added.
						try {
						   account.putField(SOLRAuthorAccount.fieldsNames.update_time.name(), (String) childDoc.getFieldValue("update_time"));
						   }catch(Exception e){};

						try {  
							account.putField(SOLRAuthorAccount.fieldsNames.relation.name(), (String) childDoc.getFieldValue("relation"));
						}catch(Exception e){};
						
						account.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), (String) childDoc.getFieldValue("profile_url"));


						solrauthor.addAccounts(account);
						
					} else if ("note".equalsIgnoreCase(objtype)) {
						
						SOLRNote note = new SOLRNote();
						note.putField(SOLRNote.fieldsNames.id.name(), childId);
						note.putField(SOLRNote.fieldsNames.social_item_id.name(), (String) childDoc.getFieldValue("social_item_id"));
				
						note.putField(SOLRNote.fieldsNames.note.name(), (String) childDoc.getFieldValue("note"));
						// A failing cast on either time field skips just that field and keeps the
						// note.
						try {
							note.putField(SOLRNote.fieldsNames.creation_time.name(), (String) childDoc.getFieldValue("creation_time"));
						}catch(Exception e){};
						
						try {
						   note.putField(SOLRNote.fieldsNames.modification_time.name(), (String) childDoc.getFieldValue("modification_time"));
						}catch(Exception e){};

						note.putField(SOLRNote.fieldsNames.author_id.name(), (String) childDoc.getFieldValue("author_id"));
						note.putField(SOLRNote.fieldsNames.author.name(), (String) childDoc.getFieldValue("author"));
						
						note.putField(SOLRNote.fieldsNames.name.name(), (String) childDoc.getFieldValue("name"));
						note.putField(SOLRNote.fieldsNames.agent_id.name(), (String) childDoc.getFieldValue("agent_id"));
						
						solrauthor.addNote(note);
						
					}

				}
			}
			return solrauthor;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION::SOLRAuthorRequests parseDocument");
		}
		return null;
	}

	/**
	 * Builds the nested document that the search methods read back: parent fields, then account
	 * children, then note children. Returns null for a null contact or on any exception, for
	 * example when getNotes returns null.
	 */
	public static SolrInputDocument createSolrInputDocumentFromContact(Author contact) {

		LoggerI log = Log5jImp.getInstance();
		try {

		SolrInputDocument contactDoc = new SolrInputDocument();

			if (contact == null) {
				return null;
			}
			log.debug("createSolrInputDocumentFromContact: Author[%s]  Fields[%d]",contact.getId(),contact.getMapOfFields().size());
			Map<String, String> mapOfFields = contact.getMapOfFields();
			// Values are set as stored. A later setField with the same key replaces the earlier
			// value, so a field-id entry named like an ordinary field overrides it.
			for (Map.Entry<String, String> fields : mapOfFields.entrySet()) {
				String key = fields.getKey();
				Object value = fields.getValue();
				contactDoc.setField(key, value);
			}
			
			
			Map<String, String> mapOfFieldsIds = contact.getMapOfFieldsIds();
			for (Map.Entry<String, String> fieldsId : mapOfFieldsIds.entrySet()) {
				String key = fieldsId.getKey();
				String id = fieldsId.getValue();
				contactDoc.setField(key, id);
			}
			
			if (contact.getAccounts() != null && contact.getAccounts().size() >0) {
				for (SOLRAuthorAccount account : contact.getAccounts()) {
					SolrInputDocument contactSocialAccounts = new SolrInputDocument();
					
					// Each account child takes its id from the account's id field, which
					// parseDocument sets to the author id and the loaders set to a random UUID or
					// leave unset.
					contactSocialAccounts.setField("id", account.getField(SOLRAuthorAccount.fieldsNames.id.name()));
					contactSocialAccounts.setField("objtype", "account");
					contactSocialAccounts.setField("type", account.getField(SOLRAuthorAccount.fieldsNames.type.name()));
					contactSocialAccounts.setField("handle_name", account.getField(SOLRAuthorAccount.fieldsNames.handle_name.name()));
					contactSocialAccounts.setField("handle_id", account.getField(SOLRAuthorAccount.fieldsNames.handle_id.name()));
					contactSocialAccounts.setField("image_url", account.getField(SOLRAuthorAccount.fieldsNames.image_url.name()));
				    
					contactSocialAccounts.setField("update_time", account.getField(SOLRAuthorAccount.fieldsNames.update_time.name()));
					contactSocialAccounts.setField("relation", account.getField(SOLRAuthorAccount.fieldsNames.relation.name()));
					contactSocialAccounts.setField("profile_url", account.getField(SOLRAuthorAccount.fieldsNames.profile_url.name()));

					contactDoc.addChildDocument(contactSocialAccounts);
				}
			} else {
				// placeholder account child when the author has no accounts
				SolrInputDocument contactSocialAccounts = new SolrInputDocument();
				// Example: author "a1" gets a child with id "a1.0" and type "None". parseDocument
				// skips that child on read.
				contactSocialAccounts.setField("id", contact.getId()+".0");
				contactSocialAccounts.setField("objtype", "account");
				contactSocialAccounts.setField("type", "None");
				contactDoc.addChildDocument(contactSocialAccounts);
				
			}
			
			// Notes with a null, empty or "-1" id are not written.
			for(SOLRNote note : contact.getNotes()) {
				SolrInputDocument noteDoc = new SolrInputDocument();
				String noteId = note.getField(SOLRNote.fieldsNames.id.name());
				if(noteId !=null && noteId.length() != 0 && !"-1".equals(noteId)) {
					noteDoc.setField("id", noteId);
					noteDoc.setField("objtype", "note");
					String noteCreationTime = note.getField(SOLRNote.fieldsNames.creation_time.name());
					// creation_time is kept when present, otherwise set to now in epoch seconds
					// (for example, 5,999 ms gives 5). modification_time is always reset to now,
					// and author_id is always the current contact's id.
					noteDoc.setField("creation_time", noteCreationTime != null ? noteCreationTime : String.valueOf(System.currentTimeMillis()/1000L));
					noteDoc.setField("modification_time", (System.currentTimeMillis()/1000L));
					noteDoc.setField("note", note.getField(SOLRNote.fieldsNames.note.name()));
					noteDoc.setField("social_item_id", note.getField(SOLRNote.fieldsNames.social_item_id.name()));
					noteDoc.setField("author_id", contact.getId());
					noteDoc.setField("name", note.getField(SOLRNote.fieldsNames.name.name()));
					noteDoc.setField("agent_id", note.getField(SOLRNote.fieldsNames.agent_id.name()));
					contactDoc.addChildDocument(noteDoc);
				}
			}
		
			return contactDoc;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION::craeteSolrInputDocumentFromContact parseDocument");
		}
		return null;
	}

	/**
	 * Moves every socialitems row of this tenant from oldContactId to currentContactId. It returns
	 * silently when the MySQL driver class or a write connection is unavailable.
	 */
	public static void updateSocialItemAuthor(String tenantId, String currentContactId, String oldContactId){

		LoggerI log = Log5jImp.getInstance();

		log.debug("updateSocialItemAuthor:  previous contactId[%s]  current contactId[%s]", oldContactId, currentContactId);
		
		try
		{
	    	Class.forName("com.mysql.jdbc.Driver");
		}
		catch(ClassNotFoundException e)
		{
			return;
		}
		
		// This call is outside the try, so a non-numeric tenantId throws NumberFormatException to
		// the caller.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(tenantId),TenantAccessManager.WRITE_CONNECTION);
		if(odbcAccess == null)			 
		{	
			return;
		}
				
		try{		
			
			String lvQuery = "UPDATE socialitems set personId = ? WHERE tenantId = ? AND personId = ?";
		    odbcAccess.CreatePrepareStatement(lvQuery);
					
			odbcAccess.SetField(1, currentContactId);
			odbcAccess.SetField(2, tenantId);
			odbcAccess.SetField(3, oldContactId);
		
			odbcAccess.InsertUpdate();
						
		} catch (Exception e) {		
			log.exception(e, "EXCEPTION: updateSocialItemAuthor");		
		} finally {
			// The connection is released whether the update succeeds or throws.
			odbcAccess.Disconnect();
		}
	
	}

	/**
	 * Seeds a Facebook account from the contact's stored user id and name. When an access token
	 * and at least one identifier exist, it fetches the profile through Graph API version 2.2 and
	 * copies it into the contact and the account. The finally block gives the account a random
	 * UUID id and attaches it on every path, including early returns and failures, so each call
	 * adds one Facebook account.
	 */
	public static void loadFacebookInformationToAuthor(Author contact) {

		LoggerI log=Log5jImp.getInstance();

		log.debug("LoadFacebookInformation::");

		SOLRAuthorAccount lvAuthorAccount = new SOLRAuthorAccount();
		
		
		try {
			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_FACEBOOK);
			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), contact.getFacebookUserId());
			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), contact.getFacebookUserName());
			
			// The profile address prefers a user name longer than 5 characters, then an id longer
			// than 5, otherwise it is left unset. For example, name "abc" with id "123456" uses
			// the id.
			if(contact.getFacebookUserName() != null && contact.getFacebookUserName().length() > 5)
			   lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.facebook.com/"+contact.getFacebookUserName());
			else if(contact.getFacebookUserId() != null && contact.getFacebookUserId().length() > 5)
				lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.facebook.com/"+contact.getFacebookUserId());
						
			if((contact.getFacebookAccessToken() == null) ||((contact.getFacebookUserId() == null) && (contact.getFacebookUserName() == null))){				
				log.debug("LoadFacebookInformation facebookAccessToken or  facebookUserId are NULL");
				return;
			}
			
			// The fetch key is the user id when present, otherwise the user name.
			String lvFQLquery = contact.getFacebookUserId();
			
			if(contact.getFacebookUserId() == null)
				lvFQLquery = contact.getFacebookUserName();
			
			log.debug("FacebookAccount::getUserInformation userId[%s]",lvFQLquery);
						
			FacebookClient facebookClient = new DefaultFacebookClient(contact.getFacebookAccessToken(),Version.VERSION_2_2);

			User element = facebookClient.fetchObject(lvFQLquery, User.class);
			
			if(element == null)
			{
				log.debug("LoadFacebookInformation:: User Not found userId[%s]",lvFQLquery);
				return;
			}
						
			// Profile values are added through AddField exactly as returned, including values the
			// API leaves unset.
			contact.AddField(Author.fieldsNames.name.name(), element.getName());
			contact.AddField(Author.fieldsNames.first_name.name(), element.getFirstName());
			contact.AddField(Author.fieldsNames.last_name.name(), element.getLastName());
			contact.AddField(Author.fieldsNames.first_name.name(), element.getFirstName());
			contact.AddField(Author.fieldsNames.email.name(), element.getEmail());
			contact.AddField(Author.fieldsNames.gender.name(), element.getGender());
			contact.AddField(Author.fieldsNames.locale.name(), element.getLocale());
			
			if(element.getTimezone() != null)
				contact.AddField(Author.fieldsNames.timezone.name(), element.getTimezone().toString());			
			
			if(element.getLocation() != null)
				contact.AddField(Author.fieldsNames.location_name.name(), element.getLocation().getName());			
			
			if(element.getBirthdayAsDate() != null){
				// The birthday is stored as epoch seconds in string form.
				Long birthDate = element.getBirthdayAsDate().getTime()/1000L;
				contact.AddField(Author.fieldsNames.birthday.name(), birthDate.toString());
			}

			contact.AddField(Author.fieldsNames.bio.name(), element.getBio());

			// The handle id, handle name and profile address are replaced with the values the API
			// returned, overriding the seed values set above.
			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_FACEBOOK);
			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), element.getId());
			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), element.getUsername());
			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.facebook.com/"+element.getUsername());

			Long updateTime;
			// The update time is the profile's updated time in epoch seconds, or now when the
			// profile has none.
			if(element.getUpdatedTime() != null)
			   updateTime = element.getUpdatedTime().getTime()/1000L;
			else
			   updateTime = System.currentTimeMillis()/1000L;

			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.update_time.name(), updateTime.toString());


			try {
				// redirect=false makes the picture endpoint return JSON carrying data.url instead
				// of the image itself. A failure here is logged on its own and leaves image_url
				// and avatar unset, while the rest of the profile is kept.
				JsonObject userPhoto =  facebookClient.fetchObject(lvFQLquery+"/picture", JsonObject.class, Parameter.with("redirect", "false"));
		     
				String firstPhotoUrl = userPhoto.getJsonObject("data").getString("url");
				lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.image_url.name(), firstPhotoUrl);
			
				contact.AddField(Author.fieldsNames.avatar.name(), firstPhotoUrl);

			}catch(Exception e){
				log.exception(e,"EXCEPTION: Author::getUserImformation ImageURL");
			}

			log.debug("FacebookAccount:: SUCCESS for  userId[%s] ",lvFQLquery);

		}catch(Exception e) {    	            		
			log.exception(e,"EXCEPTION: Author::getUserImformation");
		}finally{

			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.id.name(), UUID.randomUUID().toString());
			contact.addAccounts(lvAuthorAccount);

		}
	}

	/**
	 * Returns 0 on success, -1 for missing credentials or user name, a null client or user, or
	 * other Twitter errors, and -2 for rate limiting. The finally block attaches the account on
	 * every path, but unlike the Facebook loader it assigns no account id. Runtime exceptions are
	 * not caught and reach the caller after the account is attached.
	 */
	public static int loadTwitterInformation(Author contact) 
	{

		LoggerI log=Log5jImp.getInstance();
		Twitter lvTwitter = null;

		log.debug("loadTwitterInformation::");

		SOLRAuthorAccount lvAuthorAccount = new SOLRAuthorAccount();

		try{

			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_TWITTER);
			
			// The stored user name seeds the handle and profile address, so even a failed lookup
			// leaves an account carrying the configured handle.
			if(contact.twitterUserName != null){
				lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), contact.twitterUserName);
				lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), contact.twitterUserName);		
				lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.twitter.com/"+contact.twitterUserName);		
			}

			// Only the access token, its secret and the user name are checked. The consumer key
			// and secret are passed as they are.
			if((contact.getTwitterAccessToken() == null)||(contact.getTwitterAccessTokenSecret() == null) || (contact.getTwitterUserName() == null) )  {	
				log.error("loadTwitterInformation getTwitterAccessToken or  getTwitterAccessTokenSecret are NULL");
				return -1;
			}

			ConfigurationBuilder lvConfig = new ConfigurationBuilder();
		    lvConfig.setOAuthConsumerKey(contact.getTwitterConsumerKey());
		    lvConfig.setOAuthConsumerSecret(contact.getTwitterConsumerSecret());
		    lvConfig.setOAuthAccessToken(contact.getTwitterAccessToken());
		    lvConfig.setOAuthAccessTokenSecret(contact.getTwitterAccessTokenSecret());
		    TwitterFactory lvTwitterFactory = new TwitterFactory(lvConfig.build());
		    lvTwitter = lvTwitterFactory.getInstance();
		    
		    if(lvTwitter == null){
		    	log.error("loadTwitterInformation:: ERROR on setting TwitterFactory");
		    	return -1;
		    }
		    
		    // Looks up the user by screen name with the OAuth credentials configured above.
		    twitter4j.User lvUser = lvTwitter.showUser(contact.getTwitterUserName());
		    
		    if(lvUser == null){
		    	log.error("loadTwitterInformation:: ERROR getting user");
		    	return -1;		    	
		    }

		    Long userId = lvUser.getId();

			log.debug("User: [%s] id[%s] image url [%s] screenName [%s] url[%s] location[%s]",lvUser.getName(),userId.toString(),lvUser.getProfileImageURL(),lvUser.getScreenName(),lvUser.getURL(),lvUser.getLocation());
			log.debug("loadTwitterInformation loaded username data[%s] ",contact.getTwitterUserName());
						    
		    contact.AddField(Author.fieldsNames.name.name(),lvUser.getName());
		    contact.AddField(Author.fieldsNames.first_name.name(),lvUser.getName());
		    contact.AddField(Author.fieldsNames.bio.name(),lvUser.getDescription());
		    // Gender and birthday always get fixed values, "unknown" and "0". first_name receives
		    // the full display name.
		    contact.AddField(Author.fieldsNames.gender.name(),"unknown");
		    contact.AddField(Author.fieldsNames.locale.name(),lvUser.getLang());
		    contact.AddField(Author.fieldsNames.timezone.name(),lvUser.getTimeZone());
		    contact.AddField(Author.fieldsNames.location_name.name(),lvUser.getLocation());
		    contact.AddField(Author.fieldsNames.birthday.name(),"0");
		    contact.AddField(Author.fieldsNames.avatar.name(),lvUser.getProfileImageURL());

		    lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(),lvUser.getScreenName());
		    Long twitterUserId = lvUser.getId();

		    lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(),twitterUserId.toString());

			Long updateTime = System.currentTimeMillis()/1000L;
			lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.update_time.name(), updateTime.toString());

		    lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.image_url.name(),lvUser.getProfileImageURL());
	        lvAuthorAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), "https://www.twitter.com/"+lvUser.getScreenName());		

		}catch (TwitterException e){
			
			// Rate-limit errors, or a status code of 88, return -2 without logging so callers can
			// tell them apart from -1 failures.
			if(e.exceededRateLimitation()|| (e.getStatusCode() == 88)){		
				return -2;	
			}
		
			log.exception(e,"EXCEPTION: Author::getUserImformation");
			return -1;

			}finally{

				contact.addAccounts(lvAuthorAccount);
			}
			
			return 0;
	}
	
	/**
	 * Reads fieldName-to-fieldId pairs for one domain. tenantId only selects the read connection.
	 * Returns null when the driver, connection or query fails, and an empty map when there are no
	 * rows.
	 */
	public static Map<String,String>  getVCCfieldIds(String tenantId,String domainId){
		
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("getVCCfieldIds:  tenantId[%s] domainId[%s]",tenantId,domainId);

		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			return null;
		}

		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(tenantId),
				TenantAccessManager.READ_CONNECTION);
		if (odbcAccess == null) {
			return null;
		}

		try {
			String lvQuery = "SELECT fieldName, fieldId FROM vcccontactsids WHERE domainId = ?";

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, domainId);

			ResultSet r = odbcAccess.Select();
			
			Map<String,String>  mapOfFieldIds = new HashMap<String, String>();
			
			while (r.next()) {
				try {
					// Names are lowercased, for example "Phone" becomes "phone", so names that
					// differ only in case keep the last row read. A row whose fieldName is null
					// throws and is skipped silently.
					mapOfFieldIds.put(r.getString("fieldName").toLowerCase(), r.getString("fieldId"));
				} catch (Exception e) {
				}
			}
			
			return mapOfFieldIds;

		} catch (Exception e) {
			log.exception(e, "EXCEPTION: getVCCfieldIds");
		} finally {
			odbcAccess.Disconnect();
		}

		return null;
	}
	
	// This method saves new created author information into Mysql
	public static int  saveNewAuthorInDatabase(Author contact)
	{

		LoggerI log=Log5jImp.getInstance();
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			return -1;
		}

		// A non-numeric tenant id throws NumberFormatException outside the try;
		// updateContactInDatabase catches it.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(contact.getTenantId()),
				TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess == null) {
			return -1;
		}

		try {
			// The 15 placeholders follow the column order. name is first + " " + last, so "Ann"
			// and "Lee" give "Ann Lee", and a null part appears as "null". middleName is always
			// empty, personId repeats the author id, and birthday goes through checkIntValue.
			String lvQuery = "INSERT INTO author (id,tenantId, name, firstName, middleName, lastName, email, influenceScore, birthday, gender,timezone,locale,locationName,personId,bio) "
							+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

			odbcAccess.CreatePrepareStatement(lvQuery);
			log.debug("saveNewAuthorInDatabase:  with author Id[%s]  fname[%s] query[%s] ",contact.getId(),contact.getFname(),lvQuery);
			odbcAccess.SetField(1,contact.getId());
			odbcAccess.SetField(2,contact.getTenantId());
			odbcAccess.SetField(3,contact.getFname()+" "+contact.getLname());
			odbcAccess.SetField(4,contact.getFname());
			odbcAccess.SetField(5, "");
			odbcAccess.SetField(6, contact.getLname());
			odbcAccess.SetField(7, contact.getEmail());
			odbcAccess.SetField(8, contact.getInfluenceScore());
			odbcAccess.SetField(9, checkIntValue(contact.getBirthDate()));
			odbcAccess.SetField(10, contact.getGender());
			odbcAccess.SetField(11, contact.getTimezone());
			odbcAccess.SetField(12, contact.getLocale());
			odbcAccess.SetField(13, contact.getLocationName());
			odbcAccess.SetField(14, contact.getId());
			odbcAccess.SetField(15, contact.getBio());
			
			int lvRes = odbcAccess.InsertUpdate();
			
			log.debug("saveNewAuthorInDatabase:  with author Id[%s] result [%d]",contact.getId(),lvRes);


			// Each account is inserted through its own connection whatever lvRes is. Their results
			// are ignored, and the method returns the author insert's result.
			for(SOLRAuthorAccount account : contact.getAccounts()) {
				insertSocialAccount(Long.parseLong(contact.getTenantId()), contact.getId(), account);
			}
			
			return lvRes;

		} catch (Exception e) {
			log.exception(e, "EXCEPTION: saveNewAuthorInDatabase");
		} finally {
			odbcAccess.Disconnect();
		}

		return -1;
	}
	
	/**
	 * Returns the parsed int, or 0 for null, non-numeric or out-of-range input; for example,
	 * "12ab" gives 0.
	 */
	private static int checkIntValue(String birthDate){

		try{
			
		    return Integer.parseInt(birthDate);
			
		}catch(Exception e){

			return 0;
		}
	}
	
	// This method saves updated author information into Mysql
	public static int  updateAuthorInDatabase(Author contact)
	{
		LoggerI log=Log5jImp.getInstance();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			return -1;
		}

		// A non-numeric tenant id throws NumberFormatException outside the try, as in the insert
		// path.
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(Long.parseLong(contact.getTenantId()),
				TenantAccessManager.WRITE_CONNECTION);
		if (odbcAccess == null) {
			return -1;
		}

		try {
			// Rows are matched by id alone. Unlike the insert, birthday is passed as the raw
			// string, and influenceScore and personId are left untouched.
			String lvQuery = "UPDATE author set name=?,firstName=?,middleName=?, lastName = ?, email= ?, birthday= ?, gender=?, timezone=?,locale=?, locationName=?,bio=? WHERE id = ?";

			odbcAccess.CreatePrepareStatement(lvQuery);			
			log.debug("updateAuthorInDatabase:  with author Id[%s] fname[%s]",contact.getId(),contact.getFname());			
			odbcAccess.SetField(1,contact.getFname()+" "+contact.getLname());
			odbcAccess.SetField(2,contact.getFname());
			odbcAccess.SetField(3, "");
			odbcAccess.SetField(4, contact.getLname());
			odbcAccess.SetField(5, contact.getEmail());
			odbcAccess.SetField(6, contact.getBirthDate());
			odbcAccess.SetField(7, contact.getGender());
			odbcAccess.SetField(8, contact.getTimezone());
			odbcAccess.SetField(9, contact.getLocale());
			odbcAccess.SetField(10, contact.getLocationName());
			odbcAccess.SetField(11, contact.getBio());
			odbcAccess.SetField(12, contact.getId());
			int lvRes = odbcAccess.InsertUpdate();
			
			log.debug("updateAuthorInDatabase:  with author Id[%s] result [%d]",contact.getId(),lvRes);

			// Each account row is updated by author id and account type. The return value is the
			// author update's result only.
			for(SOLRAuthorAccount account : contact.getAccounts()) {
				updateSocialAccount(Long.parseLong(contact.getTenantId()), contact.getId(), account);
			}
			
			return lvRes;

		} catch (Exception e) {
			log.exception(e, "EXCEPTION: saveNewAuthorInDatabase");
		} finally {
			odbcAccess.Disconnect();
		}

		return -1;
	}
	
	/**
	 * Returns 1 when a row with this id exists and its tenantId equals the given one, 0 when there
	 * is no row or it belongs to another tenant, and -1 on driver, connection or query failure.
	 * Only the first row is checked.
	 */
	public static int authorExists(Long tenantId, String authorId) {

		LoggerI log=Log5jImp.getInstance();
		
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			return -1;
		}

		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId,
				TenantAccessManager.READ_CONNECTION);
		if (odbcAccess == null) {
			return -1;
		}

		try {
			String lvQuery = "SELECT tenantId FROM author WHERE  id = ?";

			odbcAccess.CreatePrepareStatement(lvQuery);

			odbcAccess.SetField(1, authorId);

			ResultSet r = odbcAccess.Select();
			if (!r.next())
				return 0;
			Long lvTenantId = r.getLong("tenantId");
			// Long.equals compares values, so two boxed longs with the same number count as equal.
			if (!lvTenantId.equals(tenantId)) {
				return 0;
			}
			return 1;
		} catch (Exception e) {
			log.exception(e, "EXCEPTION: authorExists");
		} finally {
			odbcAccess.Disconnect();
		}

		return -1;
	}
	
	// This method used to update a social account
	public static int updateSocialAccount(long tenantId,String authorId,SOLRAuthorAccount account) 
	{

		LoggerI log = Log5jImp.getInstance();
		
		log.debug("AuthorAccount: updateAccount[%s]",authorId);

		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			return -1;	
		}
				
		int lvResult = 0;
				
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.WRITE_CONNECTION);
		if(odbcAccess == null)			 
		{			
			return -1;
		}
		
		try{		
			
			String lvQuery = "UPDATE authoraccounts set user = ? , fullname = ?, imageURL = ? , profileURL = ?,updateTime = ? WHERE id = ? AND type = ?";
			
		    odbcAccess.CreatePrepareStatement(lvQuery);
		 
		    odbcAccess.SetField(1, account.getHandleId());
		   
		    // A null handle name, image or profile address is written as an empty string.
		    if(account.getHandleName() == null)
		    	odbcAccess.SetField(2, "");
		    else 
		    	odbcAccess.SetField(2, account.getHandleName());

		    
		    if(account.getImageURL() == null)
		    	odbcAccess.SetField(3, "");
		    else 
		    	odbcAccess.SetField(3, account.getImageURL());

		    
		    if(account.getProfileURL() == null)
		    	odbcAccess.SetField(4, "");
		    else 
		    	odbcAccess.SetField(4, account.getProfileURL());

		    
		    // updateTime is always reset to now in epoch seconds, not taken from the account.
		    odbcAccess.SetField(5, Long.valueOf(System.currentTimeMillis()/1000L));
			odbcAccess.SetField(6, authorId);
			odbcAccess.SetField(7, account.getType());	
				
			lvResult = odbcAccess.InsertUpdate();
			
			log.debug("AuthorAccount: updateAccount[%s]  handle [%s] result [%d]",authorId,account.getHandleName(),lvResult);

		} catch (Exception e) {		
			log.exception(e, "EXCEPTION: updateFacebookAccount");		
		} finally {
			odbcAccess.Disconnect();
		}
		
		return lvResult;
	}
	
	/**
	 * Writes the author id into both id and personId, and the handle id into user. Null values are
	 * passed as they are, unlike in updateSocialAccount. Returns the InsertUpdate result, 0 if it
	 * threw, or -1 without a driver or connection.
	 */
	public static int insertSocialAccount(Long tenantId,String authorId,SOLRAuthorAccount account) 
	{

		LoggerI log = Log5jImp.getInstance();
		
		log.debug("AuthorAccount: insertSocailAccount  tenantId [%s]  authorId[%s]",tenantId.toString(),authorId);

		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			return -1;	
		}
				
		int lvResult = 0;
				
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.WRITE_CONNECTION);
		if(odbcAccess == null)			 
				{	
					return -1;
		}
		
		try{		
			
			String lvQuery = "INSERT INTO authoraccounts (id,tenantId, type, user, fullname, imageURL, updateTime,personId,profileURL)"+
							"VALUES (?, ?, ?, ?, ?, ?, ?,?,?)";
			
		    odbcAccess.CreatePrepareStatement(lvQuery);
		 
		    odbcAccess.SetField(1, authorId);
		    odbcAccess.SetField(2, tenantId);
			odbcAccess.SetField(3, account.getType());
		    odbcAccess.SetField(4, account.getHandleId());
			odbcAccess.SetField(5,account.getHandleName());
			odbcAccess.SetField(6,account.getImageURL());
			odbcAccess.SetField(7,Long.valueOf(System.currentTimeMillis()/1000L));	
			odbcAccess.SetField(8,authorId);
			odbcAccess.SetField(9, account.getProfileURL());
					
			lvResult = odbcAccess.InsertUpdate();
			
		} catch (Exception e) {		
			log.exception(e, "EXCEPTION: insertSocailAccount");		
		} finally {
			odbcAccess.Disconnect();
		}
		
		return lvResult;
		
	}
	
	/**
	 * Returns the id column of the first row for this tenant whose user column equals handleId.
	 * Because insertSocialAccount stores the author id in that column, the result is an author id.
	 * Returns null when nothing matches or on any failure.
	 */
	public static String socialAccountExists(Long tenantId, String handleId) 
	{
		LoggerI log = Log5jImp.getInstance();
		
		log.debug("socialAccountExists [%s]",handleId);

		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			log.exception(e,"socialAccountExists - EXCEPTION drive name");
			return null;
		}
		
		ODBCAccess odbcAccess = TenantAccessManager.getInstance().getODBCAccess(tenantId, TenantAccessManager.READ_CONNECTION);
		if(odbcAccess == null)			 
		{
			return null;
		}
		
		try
		{	
		    String lvQuery = "SELECT id FROM authoraccounts WHERE tenantId = ? AND user = ?";						
			log.debug("accountExists query [%s] ",lvQuery);
			
			odbcAccess.CreatePrepareStatement(lvQuery);		  
			odbcAccess.SetField(1,tenantId);
			odbcAccess.SetField(2, handleId);
			
			ResultSet r =  odbcAccess.Select();
		    
			if(r.next()){
				return r.getString("id");
		    }
		    else{
		    	return null;
		    }

		}catch(Exception e){
			log.exception(e,"socialAccountExists - EXCEPTION select");
		}finally{
		    odbcAccess.Disconnect();
		 }
		
		return null;
	}


}
