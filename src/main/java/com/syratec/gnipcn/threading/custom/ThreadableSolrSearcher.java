/*
 * Looks up one author in SolrCloud by social handle as a Callable. The constructor fixes the
 * ZooKeeper hosts, collection and handle, and puts the task name into every log line. call
 * delegates to the StnSolrCloudManager singleton and turns any exception into a logged null. run
 * only logs a message.
 */
package com.syratec.gnipcn.threading.custom;

import com.syratec.gnipcn.persistence.solrcloud.StnSolrCloudManager;
import com.syratec.gnipcn.utils.LoggingUtils;
import com.minonix.authorManager.Author;

import org.apache.log4j.Logger;

public class ThreadableSolrSearcher extends Threadable {

	private String customTaskName = null;
	private String zooKeeperHosts = null;
	private String collection = null;
	private String socialHandle = null;

	public ThreadableSolrSearcher (String customName, String zooKeeperHosts, String collection, String socialHandle) {

		this.customTaskName = customName;


		className = this.getClass().getSimpleName();
		logger = Logger.getLogger (this.getClass());
		logLineHeader = "[Task: " + customTaskName + "]" + " " + className + "#";

		this.zooKeeperHosts = zooKeeperHosts;
		this.collection = collection;
		this.socialHandle = socialHandle;

	}	

	@Override
	public void run() {
		logger.info(logLineHeader + "run: NOT IMPLEMENTED this time. You shouldn't see this message.");
	}

	@Override
	public Author call() {

		final String method = "call";
		logger.info(logLineHeader + method + ": about to search for an author in Solr.");

		try {
			// A null return means either that the search threw or whatever the manager itself
			// returns when nothing is found. Callers cannot tell the two apart.
			return StnSolrCloudManager.getUniqueInstance().getAuthorBySocialHandle(zooKeeperHosts, collection, socialHandle);
		} catch (Exception e) {
			LoggingUtils.logError(e, logger, className, method, "looking for an author in SolrCloud by his social handle", null, true);
			return null;
		}

	}

}
