/*
 * Checks that inserting contacts through SolrConnection for a tenant with no core yet creates that
 * core and indexes the contacts. A separate HttpSolrServer client then reads them back. The tenant
 * id comes from the clock, so each run targets a new core named tenant_ plus that id.
 */
package com.minonix.authorManager;

import static org.junit.Assert.*;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.common.SolrDocumentList;
import org.junit.Test;

/** A tenant core on the launcher's plain (non-cloud) Solr node. */
public class SolrConnectionTest {
	static final String PLAIN_NODE = "127.0.0.1:8984";

	@Test
	public void missingCoreIsCreatedAndInsertedContactsAreFound() throws Exception {
		String tenantId = String.valueOf(System.currentTimeMillis());
		SolrConnection connection = new SolrConnection(PLAIN_NODE, tenantId);
		ConcurrentMap<Long, ContactInfo> contacts = new ConcurrentHashMap<>();
		// The contact carries two fields, each with its field-name id. The query below expects the
		// first name's id under FIELD_NAME_ID_first_name.
		ContactInfo contact = new ContactInfo(-1);
		contact.addInfoToContact("104", "first_name", "Carla");
		contact.addInfoToContact("113", "email", "carla@example.com");
		contacts.put(42L, contact);
		assertTrue(connection.insertContacts(5L, contacts));

		// The core URL is built from the same node and tenant id as the connection, so these reads
		// hit the core that insertContacts created.
		HttpSolrServer core = new HttpSolrServer("http://" + PLAIN_NODE + "/solr/tenant_" + tenantId);
		SolrDocumentList found = core.query(new SolrQuery("email:carla@example.com")).getResults();
		assertEquals(1, found.size());
		assertEquals("42", found.get(0).getFieldValue("id"));
		assertEquals("Carla", found.get(0).getFieldValue("first_name"));
		assertEquals("104", found.get(0).getFieldValue("FIELD_NAME_ID_first_name"));
		// A field the contact never set comes back as an empty string. The map key 42L is stored
		// as the id string 42, yet the query matches it as 42.0 together with type None.
		assertEquals("", found.get(0).getFieldValue("bio"));
		assertEquals(1, core.query(new SolrQuery("id:42.0 AND type:None")).getResults().size());
		core.shutdown();
	}
}
