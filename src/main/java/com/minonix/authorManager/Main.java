/*
 * Runs a fixed sequence of SOLR author lookups against one cluster, as a manual check of
 * SOLRAuthorRequests outside the worker thread.
 */
package com.minonix.authorManager;

import com.re.common.logger.Log5jImp;
import com.re.common.logger.LoggerI;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.solr.client.solrj.impl.CloudSolrClient;

/**
 * Manual test harness. It connects to one host and tenant (fixed defaults, or the arguments) and
 * logs whatever the lookups find.
 */
public class Main {

	public static void main(String[] args) {
		// ZooKeeper hosts and tenant id, from the arguments when given
		String[] config = {"10.10.161.116:2181", "104356"};
		// Arguments override the defaults by position and any extra ones are ignored: one argument
		// replaces only the hosts, two replace both.
		System.arraycopy(args, 0, config, 0, Math.min(args.length, config.length));
		String zkHosts = config[0];
		String tenantId = config[1];
		
		// Sets up console logging for log4j before any lookup logs.
		BasicConfigurator.configure();	
		
		
		CloudSolrClient cloudSolrClient = SOLRAuthorRequests.getSOLRConnection(zkHosts, tenantId);
		
		LoggerI log = Log5jImp.getInstance();
		log.debug("Starting Test");

		
		Author singleAuthor = SOLRAuthorRequests.getAuthorBySocialAccount(cloudSolrClient, tenantId, "test_handle_id");
		if(singleAuthor != null) {
			log.debug("found [%s]", singleAuthor.getId());
		}
		
		
		List<String> contactsIds = new LinkedList<String>();
		contactsIds.add("a882448d-2de8-4bb6-8386-8c4e214e98df");
		contactsIds.add("190");
		contactsIds.add("qwerwqer-5463456345");
		
		String handle_id = "";
		// Looks the contact up by a fixed id. Each lookup logs only when something is found, so a
		// missing author produces no output.
		singleAuthor = SOLRAuthorRequests.getContact(cloudSolrClient, tenantId, "a882448d-2de8-4bb6-8386-8c4e214e98df");
		if(singleAuthor != null) {
			log.debug("found [%s]", singleAuthor.getId());
		}
		singleAuthor = SOLRAuthorRequests.getAuthorBySocialAccount(cloudSolrClient, tenantId, handle_id);
		if(singleAuthor != null) {
			log.debug("found [%s]", singleAuthor.getId());
		}
		log.debug("end Test");

	}

}
