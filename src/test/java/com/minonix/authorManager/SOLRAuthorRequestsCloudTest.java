/*
 * Integration tests of SOLRAuthorRequests against a SolrCloud reached through ZooKeeper, sharing
 * one client for the tenant 7 collection across the class. The author helper builds the minimal
 * contact stored here, and other test classes reuse it and the ZooKeeper address. Tests cover
 * storing an author with a note, lookups by id, handle, email and search text, partial updates
 * that merge into the stored document, batch fetches and creating a collection.
 */
package com.minonix.authorManager;

import static org.junit.Assert.*;

import com.re.common.LocalDatabases;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Authors in the tenant's collection of the SolrCloud that the stand-in launcher runs. */
public class SOLRAuthorRequestsCloudTest {
	static final String ZK_HOST = "127.0.0.1:9983";
	static CloudSolrClient client;

	@BeforeClass
	public static void connect() throws Exception {
		// The databases start too, since authorExists and the field ids are checked against them.
		LocalDatabases.start();
		client = SOLRAuthorRequests.getSOLRConnection(ZK_HOST, "7");
	}

	@AfterClass
	public static void close() {
		SOLRAuthorRequests.close(client);
	}

	/**
	 * Builds an author with a first name, an email and one account whose handle id and handle name
	 * are the same, so lookups by either find it.
	 */
	static Author author(String id, String firstName, String email, String handle) {
		Author author = new Author("7", id, null);
		author.AddField("first_name", firstName);
		author.AddField("email", email);
		SOLRAuthorAccount account = new SOLRAuthorAccount();
		account.putField("type", SOLRAuthorAccount.ACCOUNT_TWITTER);
		account.putField("handle_id", handle);
		account.putField("handle_name", handle);
		author.addAccounts(account);
		return author;
	}

	@Test
	public void authorWithAccountsAndNotesIsStoredFoundAndMerged() throws Exception {
		String id = UUID.randomUUID().toString();
		String handle = "h" + id.substring(0, 8);
		Author author = author(id, "Zelda" + handle, handle + "@example.com", handle);
		SOLRNote note = new SOLRNote();
		note.putField("id", "note-" + id);
		note.putField("note", "called back");
		note.putField("creation_time", "1500000000");
		author.addNote(note);
		SOLRAuthorRequests.updateContactInSOLR(client, author);
		// Hyphens in the UUID are escaped because they are operators in Solr query syntax.
		SolrQuery notesOfAuthor = new SolrQuery("objtype:note AND author_id:" + id.replace("-", "\\-"));

		Author found = SOLRAuthorRequests.getContact(client, "7", id);
		assertEquals("7", found.getTenantId());
		assertEquals("Zelda" + handle, found.getFname());
		assertEquals(1, found.getAccounts().size());
		assertEquals(handle, found.getAccounts().get(0).getHandleName());
		assertEquals("101", found.getFieldId("FIELD_NAME_ID_number1"));
		assertEquals(1, client.query(notesOfAuthor).getResults().size());
		assertEquals(1, SOLRAuthorRequests.authorExists(7L, id));

		assertEquals(id, SOLRAuthorRequests.getAuthorBySocialAccount(client, "7", handle).getId());
		assertEquals(id, SOLRAuthorRequests.getAuthorByEmail(client, "7", handle + "@example.com").getId());
		// The search text is lower-cased, so a match shows the search ignores case.
		List<Author> searched = SOLRAuthorRequests.searchContacts(client, "7", "zelda" + handle.toLowerCase(), 10);
		assertEquals(1, searched.size());
		assertEquals(id, searched.get(0).getId());

		// This author carries only the id and a last name; the update must merge into the stored
		// document, keeping first name, account and note.
		Author update = new Author("7", id, null);
		update.AddField("last_name", "Link");
		SOLRAuthorRequests.updateContactInSOLR(client, update);
		Author merged = SOLRAuthorRequests.getContact(client, "7", id);
		assertEquals("Link", merged.getLname());
		assertEquals("Zelda" + handle, merged.getFname());
		assertEquals(1, merged.getAccounts().size());
		// Still exactly one note: the partial update neither dropped nor duplicated it.
		assertEquals(1, client.query(notesOfAuthor).getResults().size());
		assertEquals("called back", merged.getNotes().get(0).getField("note"));
		assertEquals("1500000000", merged.getNotes().get(0).getField("creation_time"));
	}

	@Test
	public void getContactsReturnsOnlyTheKnownIdsAndUnknownLookupsFindNone() {
		String id1 = UUID.randomUUID().toString(), id2 = UUID.randomUUID().toString();
		SOLRAuthorRequests.updateContactInSOLR(client, author(id1, "Ann", id1 + "@example.com", "a" + id1.substring(0, 8)));
		SOLRAuthorRequests.updateContactInSOLR(client, author(id2, "Bob", id2 + "@example.com", "b" + id2.substring(0, 8)));
		// The unknown id is left out of the map, not mapped to null, so it has two entries.
		Map<String, Author> contacts = SOLRAuthorRequests.getContacts(client, "7", Arrays.asList(id1, id2, "no-such-id"));
		assertEquals(2, contacts.size());
		assertEquals("Bob", contacts.get(id2).getFname());

		assertNull(SOLRAuthorRequests.getContact(client, "7", "no-such-id"));
		assertNull(SOLRAuthorRequests.getAuthorBySocialAccount(client, "7", "no-such-handle"));
		// An empty handle also finds nothing.
		assertNull(SOLRAuthorRequests.getAuthorBySocialAccount(client, "7", ""));
		assertNull(SOLRAuthorRequests.getAuthorByEmail(client, "7", "nobody@example.com"));
	}

	@Test
	public void createCollectionAddsACollectionToTheCluster() throws Exception {
		String name = "tenant_" + System.currentTimeMillis();
		SOLRAuthorRequests.createCollection(ZK_HOST, name);
		// The cluster state is refreshed from ZooKeeper first, since the client's cached view may
		// not yet list the new collection.
		client.getZkStateReader().updateClusterState();
		assertTrue(client.getZkStateReader().getClusterState().hasCollection(name));
	}
}
