/*
 * Reads and writes author documents in SolrCloud collections reached through ZooKeeper host lists,
 * using a single shared instance obtained from getUniqueInstance. The public methods check and
 * normalize their inputs, then go through the private search method (a block-join query that
 * returns parent documents with their account and note children attached) or createOrUpdate (a
 * one-document update). Both get their CloudSolrClient from a static map, filled on demand and
 * reused across calls. getAuthorBySocialHandle returns null on errors, a placeholder Author
 * carrying "-1" when no valid author is found, or the parsed Author. addSocialAccountToAuthor only
 * changes the in-memory author, while sendAuthor is the method that writes an author to Solr.
 */
package com.syratec.gnipcn.persistence.solrcloud;

import com.syratec.gnipcn.caching.SingletonDataCache;
import com.syratec.gnipcn.pojos.ExtendedAuthor;
import com.syratec.gnipcn.processors.AuthorProcessor;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.minonix.authorManager.Author;
import com.minonix.authorManager.SOLRAuthorAccount;
import com.minonix.authorManager.SOLRAuthorRequests;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.UpdateRequest;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.util.NamedList;

public class StnSolrCloudManager {
	private final Logger logger = Logger.getLogger(StnSolrCloudManager.class);
	private static final String className = StnSolrCloudManager.class.getSimpleName();
	/**
	 * Static but only assigned in the private constructor, so every log line reads
	 * "StnSolrCloudManager#" plus the method name once the singleton exists.
	 */
	private static String logLineHeader = null;
	
	/**
	 * Field names starting with this prefix are skipped when getAuthorBySocialHandle copies a
	 * found document into the placeholder Author.
	 */
	private final String THE_FIELD_ID_PREFIX = "FIELD_NAME_ID_";
	/**
	 * Marker value: a placeholder Author built with it tells callers that no usable author was
	 * found, as opposed to null, which means an error.
	 */
	private final String fauxId = "-1";
	
	/**
	 * Keyed by the trimmed, lower-cased host list; created in the constructor, so it exists only
	 * once the singleton holder has been loaded.
	 */
	private static ConcurrentHashMap<String, CloudSolrClient> zooKeeperClientsMap = null;
	
	//one client is cached per (trimmed, lower-cased) list of ZooKeeper hosts.
	private CloudSolrClient getZooKeeperClient(String zooKeeperHosts) {
		final String method = "getZooKeeperClient";
		
		// A null or blank list never reaches the map; callers receive null and must handle it.
		if(zooKeeperHosts == null || zooKeeperHosts.trim().isEmpty()) {
			logger.error(logLineHeader + method + ": we cannot process this list of ZooKeeper hosts: " + zooKeeperHosts);
			return null;
		}
		
		//unifying the cases in the received String:
		zooKeeperHosts = zooKeeperHosts.trim().toLowerCase();
		
		try {
			CloudSolrClient cloudSolrClient = zooKeeperClientsMap.get(zooKeeperHosts);
			
			if(cloudSolrClient == null) {
				CloudSolrClient aux = null;
				
				// A new client is built outside any lock, so two threads asking for the same hosts
				// may each build one; putIfAbsent below settles which one is kept.
				cloudSolrClient = new CloudSolrClient(zooKeeperHosts);
				cloudSolrClient.setZkClientTimeout(SingletonDataCache.getUniqueInstance().getZooKeeperClientsTimeout().intValue());
				
				// putIfAbsent returns the client already stored, if any. Ours is then closed so
				// that only one client per host list stays open and shared.
				aux = zooKeeperClientsMap.putIfAbsent(zooKeeperHosts, cloudSolrClient);
				//if another thread already registered a client for these hosts, we close ours and use the other:
				if(aux != null) {
					cloudSolrClient.close();
					cloudSolrClient = aux;
				}
			}
			return cloudSolrClient;
			
		} catch (Exception e) {
			// Any failure while building or registering the client is logged here and the method
			// falls through to return null.
			LoggingUtils.logError(e, logger, className, method, "when we tried to obtain the CloudSolrClient for the given list of ZooKeepers" 
					, "the list of ZooKeeper hosts is:" + zooKeeperHosts
					, true);
		}
		return null;
	}

	
	/**
	 * Runs one block-join query and returns at most maxRowsToReturn parent documents. It returns
	 * null for invalid arguments, a missing client, an exception or a null response, so callers
	 * can tell a failure (null) from no match (an empty list).
	 */
	private SolrDocumentList search(String zooKeeperHosts, String collection, String typeOfObject, String childFilterTypeOfObject, String searchQuery, int maxRowsToReturn) {
    	final String method = "search";
    	logger.debug(logLineHeader + method + ": zooKeeperHosts: " + zooKeeperHosts);
    	logger.debug(logLineHeader + method + ": collection: " + collection);
    	logger.debug(logLineHeader + method + ": typeOfObject: " + typeOfObject);
    	logger.debug(logLineHeader + method + ": childFilterTypeOfObject: " + childFilterTypeOfObject);
    	logger.debug(logLineHeader + method + ": searchQuery: " + searchQuery);
    	logger.debug(logLineHeader + method + ": maxRowsToReturn: " + maxRowsToReturn);
    	
    	//if at least one parameter is null/empty, we assume that there's something wrong with it:
    	if(collection == null || collection.trim().isEmpty() ||
    			typeOfObject == null || typeOfObject.trim().isEmpty() ||
    			childFilterTypeOfObject == null || childFilterTypeOfObject.trim().isEmpty() ||
    			searchQuery == null || searchQuery.trim().isEmpty() ||
    			maxRowsToReturn <= 0) {
    		
    		logger.error(logLineHeader + method + ": we cannot process these parameters. Something's wrong: ");
	    	logger.warn(logLineHeader + method + ": collection: " + collection);
	    	logger.warn(logLineHeader + method + ": typeOfObject: " + typeOfObject);
	    	logger.warn(logLineHeader + method + ": childFilterTypeOfObject: " + childFilterTypeOfObject);
	    	logger.warn(logLineHeader + method + ": searchQuery: " + searchQuery);
	    	logger.warn(logLineHeader + method + ": maxRowsToReturn: " + maxRowsToReturn);
    		
    		return null;
    	}
    	
    	//unifying the cases of these parameters:
    	collection = collection.trim();
    	// The collection keeps its case, but the object types are lower-cased because they are
    	// matched against objtype values in the query.
    	typeOfObject = typeOfObject.trim().toLowerCase();
    	childFilterTypeOfObject = childFilterTypeOfObject.trim().toLowerCase();
    	
    	try {	
    		//block join query: parents of the given type, with their children attached in the field list
    		final String query = new StringBuilder("{!parent which=objtype:" + typeOfObject + "} ( ").append(searchQuery).append(" ) AND ( " + childFilterTypeOfObject + " ) ").toString(); 
    		// The child transformer attaches account and note children to each returned author.
    		// For the handle a:b this method builds "{!parent which=objtype:author} (
    		// handle_id:a\:b OR handle_name:a\:b ) AND ( objtype:account OR objtype:note ) ".
    		final String fieldList = "*,[child parentFilter=\"objtype:author\" childFilter=\" ( objtype:account OR objtype:note ) \"]";
    		
    		logger.info(logLineHeader + method + ": base query: " + query);
    		logger.info(logLineHeader + method + ": base fieldList: " + fieldList);
    		
    		SolrQuery solrQuery = new SolrQuery();
    		
    		solrQuery.set("defType", "edismax"); //extended DisMax query parser
    		// The collection is passed as a request parameter, because the client is shared by
    		// every collection on the same ZooKeeper hosts.
    		solrQuery.set("collection", collection);
    		solrQuery.setQuery(query);
        	solrQuery.setParam("fl", fieldList);
        	// Always the first page: start 0 with rows capped by the caller, so
        	// getAuthorBySocialHandle reads only the top hit.
        	solrQuery.setStart(0);
        	solrQuery.setRows(maxRowsToReturn);
    		
    		logger.info(logLineHeader + method + ": final Solr Query: " + solrQuery.toString());
    		
    		CloudSolrClient solrClient = this.getZooKeeperClient(zooKeeperHosts);
    		
    		if(solrClient == null) {
    			//the error was already logged by the getZooKeeperClient method.
    			return null;
    		}
    		
    		QueryResponse response = solrClient.query(solrQuery);
    	
    		if(response != null) {
    			return response.getResults();
    		}
    	} catch (Exception e) {
    		LoggingUtils.logError(e, logger, className, method, "when trying a regular search", null, true);
		}
    	// Reached only after an exception or a null response; every early return above has already
    	// logged its own cause.
    	logger.error(logLineHeader + method + ": ATTENTION: either there was a Exception prior to this message, or the response by the Solr server was null. ");
    	return null;
    	
	}
	
	/**
	 * Sends one document to the collection as an add. Solr treats an add with an existing unique
	 * key as a replacement, so the same call serves both new and existing authors. Returns Solr's
	 * response, or null on invalid input or on any exception.
	 */
	private NamedList<Object> createOrUpdate(String zooKeeperHosts, String collection, SolrInputDocument document) {
		final String method = "createOrUpdate";
		
    	logger.debug(logLineHeader + method + ": zooKeeperHosts: " + zooKeeperHosts);
    	logger.debug(logLineHeader + method + ": collection: " + collection);
    	logger.debug(logLineHeader + method + ": document: " + document);
		
    	//if at least one parameter is null/empty, we assume that there's something wrong with it:
    	if(collection == null || collection.trim().isEmpty() ||
    			document == null || document.size() < 1) {
    		
    		logger.error(logLineHeader + method + ": we cannot process these parameters. Something's wrong: ");
	    	logger.warn(logLineHeader + method + ": collection: " + collection);
	    	logger.warn(logLineHeader + method + ": document (if not null, then it means its size is less than one): " + document);
    		
    		return null;
    	}
    	
    	//unifying the cases of these parameters:
    	collection = collection.trim();
		
		try {
			CloudSolrClient solrClient = this.getZooKeeperClient(zooKeeperHosts);
			UpdateRequest request = new UpdateRequest();
			
			// commitWithin is in milliseconds, so the document is asked to become searchable about
			// 1 ms after Solr receives it, without an explicit commit call.
			request.setCommitWithin(1);	
			request.add(document);
			return solrClient.request(request, collection);
			
		} catch (Exception e) {
			LoggingUtils.logError(e, logger, className, method, "when trying a regular update or create", null, true);
			return null;
		}
	}
	
	/**
	 * Adds an account entry built from the author's own handle, image and profile fields to the
	 * author object in memory; nothing is sent to Solr. Returns true only when the account was
	 * added.
	 */
	public boolean addSocialAccountToAuthor(ExtendedAuthor author, String source) {
		final String method = "addSocialAccountToAuthor";
		
		if(author == null) {
			logger.error(logLineHeader + method + ": the author is null. We cannot proceed further. This should not happen ever. ");
			return false;
		}
		
		if(source == null || source.trim().isEmpty()) {
			logger.error(logLineHeader + method + ": the source is null or empty (" + source + "). We cannot proceed further. This should not happen ever. ");
			return false;
		}
		
		//unifying the case:
		source = source.trim().toLowerCase();
		
		SOLRAuthorAccount authorAccount = null;
		
		try {
			authorAccount = new SOLRAuthorAccount();
			
			switch(source) {
				case "twitter":
					authorAccount.putField(SOLRAuthorAccount.fieldsNames.type.name(), SOLRAuthorAccount.ACCOUNT_TWITTER);
					authorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_id.name(), author.getHandleId());
					authorAccount.putField(SOLRAuthorAccount.fieldsNames.image_url.name(), author.getImageURL());
					authorAccount.putField(SOLRAuthorAccount.fieldsNames.profile_url.name(), author.getProfileURL());
					authorAccount.putField(SOLRAuthorAccount.fieldsNames.handle_name.name(), author.getHandleName());
					
					author.addAccounts(authorAccount);
					return true;

				// Any other source adds nothing to the author and reports false.
				default:
					logger.error(logLineHeader + method + ": we cannot identify the passed source (" + source + "). We cannot proceed further. This should not happen ever. ");
				return false;
			}
			
		} catch (Exception e) {
			LoggingUtils.logError(e, logger, className, method, "when trying to add a social account to the author", null, true);
			return false;
		}
	}
	
	
	/**
	 * Turns the author into a Solr input document, using the builder for a new record when
	 * isNewForSolr is true and the update builder otherwise, then writes it with createOrUpdate.
	 * Returns Solr's response, or null if the author is null, no document could be built, or the
	 * write failed.
	 */
	public NamedList<Object> sendAuthor(String zooKeeperHosts, String collection, ExtendedAuthor author, boolean isNewForSolr) {
		final String method = "sendAuthor";
		NamedList<Object> returnList = null;
		
		logger.info(logLineHeader + method + ": we will send an author to Solr. Is it new there? " + isNewForSolr);
		
		if(author == null) {
			logger.error(logLineHeader + method + ": the author is null. We cannot proceed further. This should not happen ever. ");
			return null;
		}
		
		AuthorProcessor autProcessor = new AuthorProcessor();
		SolrInputDocument authorInputDocument = null;
		
		if(isNewForSolr) {
			authorInputDocument = autProcessor.getSolrInputDocument4NewAuthor(author);
		} else {
			authorInputDocument = autProcessor.getSolrInputDocumentToUpdateAuthor(author);
		}
		
		if(authorInputDocument == null) {
			logger.error(logLineHeader + method + ": there was an internal exception in SoCoAuthorManager's SOLRAuthorRequests#createSolrInputDocumentFromContact. Cannot proceed further.");
			return null;
		}
		
		returnList = this.createOrUpdate(zooKeeperHosts, collection, authorInputDocument);
		
		logger.info(logLineHeader + method + ": the author was sent to Solr. ");
		
		return returnList;
	}
	
	/**
	 * Finds the first author whose handle_id or handle_name equals the given handle. The result
	 * has three outcomes: null for bad input or a failed search, a placeholder Author built from
	 * fauxId when nothing valid matched, or the parsed Author.
	 */
	public Author getAuthorBySocialHandle(String zooKeeperHosts, String collection, String socialHandle) {
		final String method = "getAuthorBySocialHandle";
		
		try {
			if(socialHandle == null || socialHandle.trim().isEmpty()) {
				logger.error(logLineHeader + method + ": we cannot perform the seach of the author. The 'social handle' is: " + socialHandle);
				return null;
			}
			
			//unifying the cases of this parameter:
	    	socialHandle = socialHandle.trim();
			
			//the handle is escaped so that it cannot alter the query syntax
			final String escapedHandle = ClientUtils.escapeQueryChars(socialHandle);
			String searchQuery = "handle_id:" + escapedHandle + " OR handle_name:" + escapedHandle;
			logger.info(logLineHeader + method + ": the query clause to be used in the lookup: " + searchQuery);
			
			// Only one row is requested, so when several authors share a handle, only the
			// top-ranked one is considered.
			SolrDocumentList solrList = this.search(zooKeeperHosts, collection, "author", "objtype:account OR objtype:note", searchQuery, 1);
			
			//sometimes the list will be == null
			if(solrList == null) {
				logger.info(logLineHeader + method + ": attention: we received a null response from the server. There's been some error/exception.");
				return null;
			}
			
			//dummy object, returned when no valid author is found
			Author dummyAuxAuthor = new Author(fauxId, fauxId, fauxId);
			
			//sometimes the list will have zero elements
			if(solrList.size() > 0 && solrList.get(0) != null && solrList.get(0).getFieldNames() != null) {
				logger.info(logLineHeader + method + ": attention: we have a Author coming from Solr! ");
				
				//for validating values, we fill the dummy Author object (NOT using the Author parser, as done after this loop):
				for(String fieldName : solrList.get(0).getFieldNames()) {
					// A field that fails to copy is logged and skipped, so the remaining fields
					// are still copied into the placeholder.
					try {							
						for(Object fieldValue : solrList.get(0).getFieldValues(fieldName)) {
							//fields for identification purposes (prefixed with FIELD_NAME_ID_) are ignored.
							if(!fieldName.startsWith(THE_FIELD_ID_PREFIX)) {
								// Values are copied as strings onto the placeholder, so a field
								// the document lacks keeps whatever value the placeholder was
								// constructed with.
								dummyAuxAuthor.AddField(fieldName, String.valueOf(fieldValue));
							}
						}
					} catch (Exception e) {
						LoggingUtils.logError(e, logger, className, method, "when validating the presence of the tenantId and Id fields in the author recovered from SolrCloud", null, true);
					}
				}
				
				// A document counts as valid only if both tenant_Id and id now differ from "-1";
				// if either still equals it, the placeholder is returned so that the caller sees
				// "no valid author" rather than a partly filled one.
				if (((String) dummyAuxAuthor.getField("tenant_Id")).equalsIgnoreCase(fauxId) || ((String) dummyAuxAuthor.getField("id")).equalsIgnoreCase(fauxId)) {
					logger.info(logLineHeader + method + ": attention: we could not find a *valid* author in SolrCloud. We're returning a dummy Author to point out this fact.");
					logger.info(logLineHeader + method + ": check out the values we got from the SolrCloud: ");
					
					logger.info(logLineHeader + method + ": => author's 'tenant_Id': " + dummyAuxAuthor.getTenantId());
					logger.info(logLineHeader + method + ": => author's 'id': " + dummyAuxAuthor.getId());
					
					return dummyAuxAuthor;
				} else {
				
					// The full parse runs on the raw Solr document, not on the placeholder used
					// above for the check.
					return SOLRAuthorRequests.parseDocument(solrList.get(0));
				}
			}
			// Reached when the search returned an empty list or a first entry without field names.
			logger.info(logLineHeader + method + ": attention: we could not find any author in SolrCloud. We're returning a dummy Author to point out this fact.");
			logger.info(logLineHeader + method + ": the object returned by the Solr server (if null, there was an error or exception): " + solrList);
			return dummyAuxAuthor;
			
		} catch (Exception e) {
			LoggingUtils.logError(e, logger, className, method, "when trying a regular author search by handle", null, true);
		}
		// Only exceptions reach this line; every other path has already returned.
		return null;
	}
	
    
	/**
	 * Holder idiom: the instance is created the first time getUniqueInstance touches this class,
	 * and JVM class initialization makes that creation thread-safe.
	 */
	private static class StnSolrCloudManagerHolder{
		public final static StnSolrCloudManager UNIQUE_INSTANCE = new StnSolrCloudManager();
	}
    
	private StnSolrCloudManager() {
		logLineHeader = StnSolrCloudManager.className + "#";
		
		// A fresh map each time the constructor runs; as the constructor is private and called
		// only by the holder, this happens once.
		zooKeeperClientsMap = new ConcurrentHashMap<String, CloudSolrClient>();
		
		logger.info(logLineHeader + "StnSolrCloudManager: booted. ");
	}
    
    public static StnSolrCloudManager getUniqueInstance() {
    	return StnSolrCloudManagerHolder.UNIQUE_INSTANCE;
    }
	
}
