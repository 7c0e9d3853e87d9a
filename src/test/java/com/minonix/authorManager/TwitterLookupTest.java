/*
 * Runs two Twitter profile lookups against every user in a JSON fixture and checks where each
 * profile field lands. One lookup is Author.loadTwitterInformation, the other the static
 * SOLRAuthorRequests.loadTwitterInformation. Both tests read the fixture through users(). Both end
 * with a screen name absent from it, for which each lookup is expected to return -1.
 */
package com.minonix.authorManager;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Twitter profiles from the users stand-in that .ci/run starts with this data file. */
public class TwitterLookupTest {

	/**
	 * Parses the whole fixture on each call, so each test gets its own array; a missing file makes
	 * readAllBytes throw.
	 */
	static JSONArray users() throws Exception {
		return new JSONArray(new String(Files.readAllBytes(Paths.get("src/test/resources/stubs/twitter-users.json")), "UTF-8"));
	}

	@Test
	public void authorIsFilledFromTheUserAndUnknownNameAddsNoAccount() throws Exception {
		JSONArray users = users();
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			Author author = new Author();
			author.setTwitterAccessToken("token");
			author.setTwitterAccessTokenSecret("secret");
			// The screen name is upper-cased before the lookup, while the handle below must equal
			// the fixture's original spelling. So the lookup is expected to match names regardless
			// of case and keep the stored form.
			author.setTwitterUserName(user.getString("screen_name").toUpperCase());
			author.loadTwitterInformation();
			assertEquals(user.getString("name"), author.getName());
			assertEquals(user.getString("description"), author.getBio());
			assertEquals(user.getString("lang"), author.getLocale());
			assertEquals(user.getString("time_zone"), author.getTimezone());
			assertEquals(user.getString("location"), author.getLocationName());
			// On this Author the image URL, handle name and numeric id (as a string) live on the
			// Twitter account entry, not on the author.
			AuthorAccount account = author.getAccount(AuthorAccount.ACCOUNT_TWITTER);
			assertEquals(user.getString("screen_name"), account.getHandleName());
			assertEquals(String.valueOf(user.getLong("id")), account.getHandleId());
			assertEquals(user.getString("profile_image_url"), account.getImageURL());
		}
		Author unknown = new Author();
		unknown.setTwitterAccessToken("token");
		unknown.setTwitterAccessTokenSecret("secret");
		unknown.setTwitterUserName("nobody_here");
		// For an unknown name the Author lookup returns -1 and adds no account at all.
		assertEquals(-1, unknown.loadTwitterInformation());
		assertTrue(unknown.getListOfAccounts().isEmpty());
	}

	@Test
	public void solrContactIsFilledFromTheUserAndUnknownNameKeepsOnlyTheHandle() throws Exception {
		JSONArray users = users();
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			Author contact = new Author("7", "c" + i, null);
			contact.setTwitterAccessToken("token");
			contact.setTwitterAccessTokenSecret("secret");
			contact.setTwitterUserName(user.getString("screen_name"));
			// This static lookup puts the display name in the generic name field and the image in
			// the avatar. It builds the profile URL from the Twitter base followed by the screen
			// name.
			SOLRAuthorRequests.loadTwitterInformation(contact);
			assertEquals(user.getString("name"), contact.getField("name"));
			assertEquals(user.getString("description"), contact.getBio());
			assertEquals(user.getString("time_zone"), contact.getTimezone());
			assertEquals(user.getString("location"), contact.getLocationName());
			assertEquals(user.getString("profile_image_url"), contact.getAvatar());
			SOLRAuthorAccount account = contact.getAccounts().get(0);
			assertEquals(String.valueOf(user.getLong("id")), account.getHandleId());
			assertEquals("https://www.twitter.com/" + user.getString("screen_name"), account.getProfileURL());
		}
		Author unknown = new Author("7", "u", null);
		unknown.setTwitterAccessToken("token");
		unknown.setTwitterAccessTokenSecret("secret");
		unknown.setTwitterUserName("nobody_here");
		// Unlike the Author lookup, an unknown name here still leaves one account whose handle id
		// is the given screen name, while the name field stays null.
		assertEquals(-1, SOLRAuthorRequests.loadTwitterInformation(unknown));
		assertNull(unknown.getField("name"));
		assertEquals("nobody_here", unknown.getAccounts().get(0).getHandleId());
	}
}
