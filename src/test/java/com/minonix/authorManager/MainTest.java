/*
 * Runs Main end to end against the tenant 7 Solr collection. A known author is indexed first, then
 * the messages of the com.re.common logger are captured while Main runs. The author must be logged
 * as found twice, by handle and by id, and the last message must mark the end.
 */
package com.minonix.authorManager;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.junit.Test;

public class MainTest {

	@Test
	public void looksUpTheAuthorByHandleAndByIdAndEndsOnTheEmptyHandle() throws Exception {
		String id = "a882448d-2de8-4bb6-8386-8c4e214e98df";
		CloudSolrClient client = SOLRAuthorRequests.getSOLRConnection(SOLRAuthorRequestsCloudTest.ZK_HOST, "7");
		client.add(SOLRAuthorRequests.createSolrInputDocumentFromContact(
				SOLRAuthorRequestsCloudTest.author(id, "Test", "test@example.com", "test_handle_id")));
		client.commit();
		SOLRAuthorRequests.close(client);

		// Synchronized so appends from any thread land safely in the list.
		List<String> messages = Collections.synchronizedList(new ArrayList<String>());
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				messages.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger("com.re.common").addAppender(appender);
		try {
			Main.main(new String[] {SOLRAuthorRequestsCloudTest.ZK_HOST, "7"});
		} finally {
			// Removed in finally so that a failing Main does not leave the appender on the shared
			// logger.
			Logger.getLogger("com.re.common").removeAppender(appender);
		}
		assertEquals(2, Collections.frequency(messages, "found [" + id + "]"));
		assertEquals("end Test", messages.get(messages.size() - 1));
	}
}
