/*
 * Integration tests that run the author and account code against local databases started once for
 * the class. Records are written through the production save, update and lookup methods, then read
 * back either through those methods or by direct SQL on tenant_7. Each test builds its own id and
 * handle from a fresh UUID, so reruns do not collide with rows left from earlier runs. Rows that
 * the code under test only reads or updates (socialitems, users, gnipprofiles) are inserted by
 * hand first.
 */
package com.minonix.authorManager;

import static org.junit.Assert.*;

import com.re.common.LocalDatabases;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/** Authors and their accounts in tenant 7's database (db/setup.sh), and the configuration database. */
public class AuthorDatabaseTest {

	/**
	 * Runs once before any test, since every test here needs the databases running.
	 */
	@BeforeClass
	public static void startDatabases() throws Exception {
		LocalDatabases.start();
	}

	/**
	 * Reads the personId of one social item with plain SQL, so the tests check what the update
	 * methods actually wrote and not just what they returned.
	 */
	static String personOf(String itemId) throws Exception {
		return LocalDatabases.value("tenant_7", "SELECT personId FROM socialitems WHERE id = ?", itemId);
	}

	@Test
	public void solrAuthorIsSavedThenUpdatedInTheDatabase() throws Exception {
		// The first eight characters of the UUID make the handle unique per run, and the leading
		// letter differs from test to test so their handles do not clash.
		String id = UUID.randomUUID().toString(), handle = "d" + id.substring(0, 8);
		Author contact = SOLRAuthorRequestsCloudTest.author(id, "Dora", handle + "@example.com", handle);
		// The same call is made twice on one contact: first it creates the author and its account,
		// then, after fields change, it updates them; the reads after each call check both paths.
		SOLRAuthorRequests.updateContactInDatabase(contact);
		assertEquals("Dora", AuthorManager.getAuthor(7L, id).getFname());
		assertEquals(id, SOLRAuthorRequests.socialAccountExists(7L, handle));

		// Only the last name and the account image change, so the read below shows the second save
		// reached the existing rows.
		contact.AddField("last_name", "Explorer");
		contact.getAccounts().get(0).putField("image_url", "http://img.example.com/d.png");
		SOLRAuthorRequests.updateContactInDatabase(contact);
		Author stored = AuthorManager.getAuthor(7L, id);
		assertEquals("Explorer", stored.getLname());
		assertEquals("http://img.example.com/d.png", stored.getAccount("Twitter").getImageURL());
		// An unknown id gives null, not an exception.
		assertNull(AuthorManager.getAuthor(7L, "no-such-id"));

		// The item starts under the old person id; the call below, given tenant, new id and old
		// id, must move it to the author's id.
		LocalDatabases.execute("tenant_7", "INSERT INTO socialitems (id, tenantId, personId) VALUES ('item-" + id + "', 7, 'old-" + id + "')");
		SOLRAuthorRequests.updateSocialItemAuthor("7", id, "old-" + id);
		assertEquals(id, personOf("item-" + id));
	}

	@Test
	public void fieldIdsOfADomainComeFromTheTenantDatabase() {
		// With a domain given, this constructor loads field ids from the tenant database; the
		// expected values are the rows seeded by the setup script.
		Author author = new Author("7", "x", "domain7");
		assertEquals("704", author.getFieldId("FIELD_NAME_ID_first_name"));
		assertEquals("713", author.getFieldId("FIELD_NAME_ID_email"));
		assertEquals("101", author.getFieldId("FIELD_NAME_ID_number1"));
	}

	/**
	 * Saves a complete author with one ACCOUNT_TWITTER account, asserting one author row inserted,
	 * then saves its accounts; several tests start from this stored author.
	 */
	static Author saved(String id, String handle) {
		Author author = new Author();
		author.setTenantId(7L);
		author.setId(id);
		author.setName("Eve Smith");
		author.setFname("Eve");
		author.setLname("Smith");
		author.setEmail(handle + "@example.com");
		author.setGender(1);
		AuthorAccount account = new AuthorAccount();
		account.setType(AuthorAccount.ACCOUNT_TWITTER);
		account.setHandleId("id" + handle);
		account.setHandleName(handle);
		account.setImageURL("http://img.example.com/1.png");
		author.addAccount(account);
		assertEquals(1, author.saveNewAuthorInDatabase());
		author.saveAuthorAccounts(null);
		return author;
	}

	@Test
	public void authorIsSavedReadBackAndUpdated() throws Exception {
		String id = UUID.randomUUID().toString(), handle = "e" + id.substring(0, 8);
		Author author = saved(id, handle);
		// authorExists answers with a count, 1 or 0, not a boolean.
		assertEquals(1, author.authorExists(7L, id));
		assertEquals(0, author.authorExists(7L, "no-such-id"));
		assertEquals(id, Author.getAuthorFromEmail(7L, handle + "@example.com"));

		Author stored = AuthorManager.getAuthor(7L, id);
		assertEquals("Smith", stored.getLname());
		assertEquals("id" + handle, stored.getAccount(AuthorAccount.ACCOUNT_TWITTER).getHandleId());
		assertEquals("Smith", stored.toJSON().getString("lastName"));

		// Both updateAuthorInDatabase with null and updateAuthorAccounts by id must reach the
		// database, which the fresh read below confirms.
		author.setLname("Jones");
		author.getListOfAccounts().get(0).setImageURL("http://img.example.com/2.png");
		assertEquals(1, author.updateAuthorInDatabase(null));
		author.updateAuthorAccounts(id);
		stored = AuthorManager.getAuthor(7L, id);
		assertEquals("Jones", stored.getLname());
		assertEquals("http://img.example.com/2.png", stored.getAccount(AuthorAccount.ACCOUNT_TWITTER).getImageURL());

		// Here the item starts under the author's own id and this instance method moves it to the
		// given previous id, the reverse direction of the static call in the first test.
		LocalDatabases.execute("tenant_7", "INSERT INTO socialitems (id, tenantId, personId) VALUES ('item-" + id + "', 7, '" + id + "')");
		author.updateSocialItemAuthor("prev-" + id);
		assertEquals("prev-" + id, personOf("item-" + id));
	}

	@Test
	public void authorOfTheTenantConstructorIsSavedWithItsAccountsAndFoundByEmail() throws Exception {
		String id = UUID.randomUUID().toString(), handle = "m" + id.substring(0, 8);
		// Null domain; the author gets only an id, a first name, an email and one account with a
		// handle id, so saving runs with every other field left unset.
		Author author = new Author("7", id, null);
		author.setFname("Mia");
		author.setEmail(handle + "@example.com");
		AuthorAccount account = new AuthorAccount();
		account.setType(AuthorAccount.ACCOUNT_TWITTER);
		account.setHandleId("id" + handle);
		author.addAccount(account);
		assertEquals(1, author.saveNewAuthorInDatabase());
		author.saveAuthorAccounts(null);
		// The author just saved is found again from its personal data and its id returned.
		assertEquals(id, author.getContactIdFromPersonalData());
		Author stored = AuthorManager.getAuthor(7L, id);
		assertEquals("Mia", stored.getFname());
		assertEquals("id" + handle, stored.getAccount(AuthorAccount.ACCOUNT_TWITTER).getHandleId());
	}

	@Test
	public void storedGenderIsReadBackAndKeptOnUpdate() throws Exception {
		String id = UUID.randomUUID().toString();
		Author author = saved(id, "g" + id.substring(0, 8));
		Author stored = AuthorManager.getAuthor(7L, id);
		assertEquals(1, stored.getGender());
		// The update is given the stored copy; the direct SQL read below shows the gender column
		// still holds 1.
		assertEquals(1, author.updateAuthorInDatabase(stored));
		assertEquals("1", LocalDatabases.value("tenant_7", "SELECT gender FROM author WHERE id = ?", id));
	}

	@Test
	public void accountsAreFoundByHandleTypeAndAuthor() throws Exception {
		String id = UUID.randomUUID().toString(), handle = "f" + id.substring(0, 8);
		AuthorAccount account = saved(id, handle).getListOfAccounts().get(0);
		assertEquals(id, account.getContactIdFromAccount(7L));
		assertEquals(id, account.accountExists(7L));
		assertEquals(id, AuthorAccount.accountExistsFromHandleName(7L, handle));
		assertEquals(id, AuthorAccount.authorAccountExistsInDB(7L, "id" + handle, null));
		// The literal string "null" as handle id, with type x, matches no account.
		assertNull(AuthorAccount.authorAccountExistsInDB(7L, "null", "x"));
		assertEquals(id, AuthorAccount.gotAccountImageURLInDatabase85(7L, "id" + handle, AuthorAccount.ACCOUNT_TWITTER).getId());

		// Sets relation 2 on the author's account of that type; one changed row is expected.
		assertEquals(1, AuthorAccount.updateAccountRelation(7L, id, 2, AuthorAccount.ACCOUNT_TWITTER));
		// The id list goes in as a quoted SQL fragment; the second id matches no author, so the
		// map holds one key.
		Map<String, List<AuthorAccount>> accounts = AuthorAccount.getAccounts("agent", 7L, "'" + id + "', \"other\"");
		assertEquals(1, accounts.size());
		assertEquals(2, accounts.get(id).get(0).getRelation());
	}

	@Test
	public void lastAgentOfAPersonIsFoundOnlyWithinTheHistory() throws Exception {
		String person = UUID.randomUUID().toString();
		// Times are in seconds; the agent id comes from the clock so each run inserts a new users
		// row.
		long now = System.currentTimeMillis() / 1000;
		long agent = now % 100000000;
		// Item a, 100 seconds old, was worked by the agent; item b, at now, has workedById 0.
		LocalDatabases.execute("tenant_7", "INSERT INTO users VALUES (" + agent + ", 'agent@example.com')",
				"INSERT INTO socialitems (id, tenantId, personId, workedById, startTime) VALUES ('a-" + person + "', 7, '" + person + "', " + agent + ", " + (now - 100) + ")",
				"INSERT INTO socialitems (id, tenantId, personId, workedById, startTime) VALUES ('b-" + person + "', 7, '" + person + "', 0, " + now + ")");
		// With a 3600-second window item a falls inside and its agent is returned; with 50 seconds
		// only item b qualifies, and its agent 0 yields null.
		AgentData data = Author.getWorkedByIdForAuthor(7L, person, 3600L);
		assertEquals(agent, data.getWorkedById());
		assertEquals("agent@example.com", data.getEmail());
		assertNull(Author.getWorkedByIdForAuthor(7L, person, 50L));
	}

	@Test
	public void freedomTenantFlagIsReadFromTheGnipProfiles() throws Exception {
		// Deleting first lets the inserts repeat on every run. The flag ' 1', with a leading
		// space, must read as true, '0' as false, and a tenant with no row as false.
		LocalDatabases.execute("SCIM", "DELETE FROM gnipprofiles WHERE id IN (9001, 9002)",
				"INSERT INTO gnipprofiles (id, tenantId, freedomTenant) VALUES (9001, 9001, ' 1'), (9002, 9002, '0')");
		assertTrue(AuthorManagerSCCDataBaseConnection.getInstance().checkFreedomTenantByTenantId(9001));
		assertFalse(AuthorManagerSCCDataBaseConnection.getInstance().checkFreedomTenantByTenantId(9002));
		assertFalse(AuthorManagerSCCDataBaseConnection.getInstance().checkFreedomTenantByTenantId(9003));
	}
}
