/*
 * Manages one tenant's Solr core, named tenant_ plus the tenant id, reached over HTTP at the given
 * host-and-port string. The constructor builds the core-specific client, then asks the Solr root
 * for the core's status and creates the core from the authors_config config set when it is
 * missing. insertContacts turns each ContactInfo into a Solr document, and insert adds the batch
 * and commits it. Both clients use the binary request and response formats and the shared
 * 60-second socket timeout.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.BinaryRequestWriter;
import org.apache.solr.client.solrj.impl.BinaryResponseParser;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.client.solrj.request.CoreAdminRequest;
import org.apache.solr.client.solrj.response.CoreAdminResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrInputDocument;

public class SolrConnection {

	static LoggerI log = Log5jImp.getInstance();
	/**
	 * Socket timeout in milliseconds, 60000 = 60 s, applied to both the core client and the root
	 * admin client.
	 */
	static int queryTimeout = 60000;
	
	HttpSolrServer server = null;
	String tenantSocketUrl = "";
	String tenantCollection = "";
	
	public SolrConnection(String tenantSocketUrl, String tenantId) 
	{
		this.tenantSocketUrl = tenantSocketUrl;
		// For tenantId 42 the core name is tenant_42, which is used in the core URL, the status
		// request and the CREATE request.
		this.tenantCollection = "tenant_" + tenantId;
		
		//before every thing the collection must exist 
		//configure the server
		getSolrServer();
		//check if the collection exists
		checkCollection();
		
	}

	
	/**
	 * Returns true only when the batch was added and committed. Contacts whose
	 * getSolrInputDocument returns null are skipped, so an empty or all-null map still goes on to
	 * insert with an empty collection. Any exception thrown while building documents is logged and
	 * yields false.
	 */
	public boolean insertContacts(long domainId, ConcurrentMap<Long, ContactInfo> mapOfContacts)
	{
		try
		{
			
			Collection<SolrInputDocument> newCollection = new ArrayList<SolrInputDocument>();
			
			for (Map.Entry<Long, ContactInfo> entry : mapOfContacts.entrySet()) 
			{
				long contactId = entry.getKey();
				ContactInfo lvContact = entry.getValue();
				SolrInputDocument newDoc = lvContact.getSolrInputDocument(contactId, domainId);
				if(newDoc != null)
				{
					newCollection.add(newDoc);
				}
				
			}
			
			
			// server stays null only if the HttpSolrServer constructor threw, so setup is retried
			// here. If the collection check then fails, nothing is sent.
			if(server == null)
			{
				log.debug(" [loading solr server for this tenant]");
				log.debug("");
				getSolrServer();
				if(!checkCollection())
				{
					return false;
				}
				
			}
				
			
			log.debug("INSERT");
			
			return insert(newCollection);
		}catch (Exception e) 
		{
			log.exception(e, "Exception insertContacts contacts");
		}
		
		
		return false;
	}
	
	
	
	
	/**
	 * The root client is shut down in finally whether or not the check succeeds. The method
	 * returns true once the status request succeeds, both when the core already existed and when
	 * createNewCollection was called; a failed status request is logged and yields false.
	 */
	private boolean checkCollection()
	{
		
		log.debug("");
		log.debug("checking SOLR collection");
		log.debug("");
		CoreAdminResponse response;
		//auxiliary connection to the Solr root, used for core administration
		HttpSolrServer lvAuxServer = null;
		try
		{
			lvAuxServer = new HttpSolrServer(String.format("http://%s/solr/", tenantSocketUrl));
			lvAuxServer.setParser(new BinaryResponseParser());
			lvAuxServer.setRequestWriter(new BinaryRequestWriter());
			lvAuxServer.setSoTimeout(queryTimeout);
			
			
			response = CoreAdminRequest.getStatus(tenantCollection, lvAuxServer);
			
			
			//empty core status means the collection is missing
			if(response.getCoreStatus(tenantCollection).size() == 0)
			{
				log.debug("");
				log.debug("The collection does not exist");
				log.debug("Creating new collection");
				log.debug("");
				createNewCollection();
			}else
			{
				log.debug("");
				log.debug("The collection %s exist", tenantCollection);
				log.debug("");
			}
			return true;
		}catch (Exception e) {
			log.exception(e, "Exception Checking if collection exists");
		}finally {
			if(lvAuxServer != null)
			{
				lvAuxServer.shutdown();
			}
		}
		
		return false;
	}
	
	
	/**
	 * Creates the core from the authors_config config set and asks for a JSON reply; the method
	 * reports success only when SOLRPost returns 0.
	 */
	private boolean createNewCollection()
	{
		
		//creating collection using core creation api
		HTTPConnection lvHttpConn;
		long res;
		lvHttpConn = new HTTPConnection();
		String configSet = "authors_config";
		
		String url = String.format("http://%s/solr/admin/cores?action=CREATE&name=%s&configSet=%s&wt=json", tenantSocketUrl, tenantCollection, configSet);
		log.debug("CREATING SOLR COLLECTION ");
		log.debug("socket\t \t%s", tenantSocketUrl);
		log.debug("collection \t%s", tenantCollection);
		res = lvHttpConn.SOLRPost(url);
		log.debug("");
		log.debug("result \t%s", res);
		log.debug("");
		return res == 0;
		
		
	}
	
	
	/**
	 * Adds the whole batch and then commits, so a failed add skips the commit and returns false.
	 * Only SolrServerException and IOException are caught here, and other runtime exceptions rise
	 * to insertContacts, which logs them.
	 */
	private boolean insert(Collection<SolrInputDocument> documents)
	{
		if(server == null)
		{
			return false;
		}
		
		try {
			UpdateResponse addResponse = server.add(documents);
			UpdateResponse commitResponse  = server.commit();
			log.debug("  [SOLR status %s - %s]", commitResponse.getStatus(), addResponse.getStatus());
			return true;
		} catch (SolrServerException | IOException e) {
			log.exception(e, "Exception inserting collection");
		}
		
		return false;
	}
	
	
	/**
	 * Assigns the core client to server. If construction throws, the exception is logged and
	 * server keeps its previous value, which is null the first time.
	 */
	private void  getSolrServer()
	{
		
		try {
			server = new HttpSolrServer(String.format("http://%s/solr/%s",tenantSocketUrl,tenantCollection));
			server.setParser(new BinaryResponseParser());
			server.setRequestWriter(new BinaryRequestWriter());
			server.setSoTimeout(queryTimeout);
			
			log.debug("");
			log.debug(" [SOLR Server: Socket URL %s]", server.getBaseURL().toString());
			log.debug("");
			
		}catch (Exception e) {
			log.exception(e, "Exception generating the server connection");
		}
		
	}

	
}
