/*
 * Checks AuthorService.checkAuthorExistence against rows written straight into tenant 7's author
 * and authoraccounts tables. The result maps each matching person id to its account types. It also
 * carries an author-extra-info entry holding the author's stored details as JSON; with no match
 * the map is empty. Each test deletes and reinserts its own rows, so reruns start from the same
 * data.
 */
package com.syratec.gnipcn.persistence.hybrid;

import static org.junit.Assert.*;

import com.re.common.LocalDatabases;
import com.syratec.gnipcn.Activities;
import com.syratec.gnipcn.beans.other.AuthorExtraInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class AuthorServiceTest {

	@Test
	public void anAuthorStoredForTheTenantIsFoundWithWhatTheDatabaseHoldsOfIt() throws Exception {
		LocalDatabases.start();
		LocalDatabases.execute("tenant_7", "DELETE FROM author WHERE id = 'p-bob'", "DELETE FROM authoraccounts WHERE id = 'p-bob'",
				"INSERT INTO author (id, tenantId, name, email, gender, locationName, personId, bio) "
						+ "VALUES ('p-bob', 7, 'bob_chess', 'bob@example.org', 1, 'Madrid', 'p-bob', 'Chess player')",
				"INSERT INTO authoraccounts (id, tenantId, type, fullname, updateTime, personId) VALUES ('p-bob', 7, 'twitter', 'bob_chess', 1, 'p-bob')");

		// The third argument appears in none of the inserted rows, so the match comes through the
		// account's fullname and type.
		HashMap<String, ArrayList<String>> existence = new AuthorService().checkAuthorExistence(7L, "bob_chess", "77", "twitter");
		assertEquals(Arrays.asList("twitter"), existence.get("p-bob"));
		// read as the workers read it
		AuthorExtraInfo stored = Activities.JSON.fromJson(existence.get("author-extra-info").get(0), AuthorExtraInfo.class);
		assertEquals("bob@example.org", stored.getEmail());
		assertEquals(1, stored.getGender());
		assertEquals("Chess player", stored.getBio());
		// A name with no rows gives an empty map, without even an extra-info entry.
		assertTrue(new AuthorService().checkAuthorExistence(7L, "nobody", "78", "twitter").isEmpty());
	}

	@Test
	public void ofTwoPersonsWithAnAccountOfTheSameTypeTheMostRecentlyUpdatedIsFound() throws Exception {
		LocalDatabases.start();
		LocalDatabases.execute("tenant_7", "DELETE FROM author WHERE id IN ('p-ann-1', 'p-ann-2')",
				"DELETE FROM authoraccounts WHERE id IN ('p-ann-1', 'p-ann-2')",
				"INSERT INTO author (id, tenantId, name, email, personId) "
						+ "VALUES ('p-ann-1', 7, 'ann_chess', 'old@example.org', 'p-ann-1'), ('p-ann-2', 7, 'ann_chess', 'new@example.org', 'p-ann-2')",
				"INSERT INTO authoraccounts (id, tenantId, type, fullname, updateTime, personId) "
						+ "VALUES ('p-ann-1', 7, 'twitter', 'ann_chess', 1, 'p-ann-1'), ('p-ann-2', 7, 'twitter', 'ann_chess', 2, 'p-ann-2')");

		// Asking with source facebook still finds the twitter account. Of the two persons sharing
		// the name, updateTime 2 wins over 1, so the map holds only p-ann-2 and the extra info,
		// whose email is the newer author's.
		for (String source : new String[] { "twitter", "facebook" }) {
			HashMap<String, ArrayList<String>> existence = new AuthorService().checkAuthorExistence(7L, "ann_chess", "79", source);
			assertEquals(source, Arrays.asList("twitter"), existence.get("p-ann-2"));
			assertEquals(source, 2, existence.size());
			AuthorExtraInfo stored = Activities.JSON.fromJson(existence.get("author-extra-info").get(0), AuthorExtraInfo.class);
			assertEquals(source, "new@example.org", stored.getEmail());
		}
	}
}
