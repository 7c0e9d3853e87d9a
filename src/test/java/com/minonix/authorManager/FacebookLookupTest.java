/*
 * Checks that the two Facebook loaders copy a user profile into an Author. Every user in the JSON
 * data file is loaded through the code under test, and each copied field is compared with that
 * user's own values in the file. Each test ends with a case that gets no profile back: no access
 * token, or an id the server does not know.
 */
package com.minonix.authorManager;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Facebook profiles from the Graph stand-in that .ci/run starts with this data file. */
public class FacebookLookupTest {

	/**
	 * The expected values come from the same file the server answers from, so they stay in step
	 * without being copied into the test.
	 */
	static JSONArray users() throws Exception {
		return new JSONArray(new String(Files.readAllBytes(Paths.get("src/test/resources/stubs/facebook-users.json")), "UTF-8"));
	}

	static String birthday(JSONObject user) throws Exception {
		// The expected birth date is the MM/dd/yyyy birthday turned into epoch seconds as a
		// string, parsed in the JVM's default time zone.
		return String.valueOf(new SimpleDateFormat("MM/dd/yyyy").parse(user.getString("birthday")).getTime() / 1000);
	}

	static String picture(JSONObject user) {
		// The URL nested under picture.data, which both loaders must copy.
		return user.getJSONObject("picture").getJSONObject("data").getString("url");
	}

	@Test
	public void authorIsFilledFromTheUserAndItsPictureAndNoTokenLoadsNothing() throws Exception {
		JSONArray users = users();
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			Author author = new Author();
			author.setFacebookAccessToken("token");
			author.setFacebookUserId(user.getString("id"));
			author.loadFacebookInformation();
			assertEquals(user.getString("name"), author.getName());
			assertEquals(user.getString("last_name"), author.getLname());
			assertEquals(user.optString("middle_name", null), author.getMname());
			assertEquals(user.getString("email"), author.getEmail());
			assertEquals(user.getString("gender"), author.getGenderString());
			assertEquals(user.getJSONObject("location").getString("name"), author.getLocationName());
			// Timezone is compared as the string of a double, so a file value of 2 must come back
			// as "2.0".
			assertEquals(String.valueOf(user.getDouble("timezone")), author.getTimezone());
			assertEquals(birthday(user), author.getBirthDate());
			AuthorAccount account = author.getAccount(AuthorAccount.ACCOUNT_FACEBOOK);
			assertEquals(user.getString("username"), account.getHandleName());
			assertEquals(picture(user), account.getImageURL());
			// The profile URL is built from the username.
			assertEquals("https://www.facebook.com/" + user.getString("username"), account.getProfileURL());
		}
		Author noToken = new Author();
		noToken.setFacebookUserId("2001");
		noToken.loadFacebookInformation();
		// Without a token nothing is fetched: the email is an empty string and the account keeps
		// only the id that was set.
		assertEquals("", noToken.getEmail());
		assertEquals("2001", noToken.getAccount(AuthorAccount.ACCOUNT_FACEBOOK).getHandleId());
	}

	@Test
	public void solrContactIsFilledFromTheUserAndItsPictureAndUnknownIdKeepsOnlyTheHandle() throws Exception {
		JSONArray users = users();
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			Author contact = new Author("7", "c" + i, null);
			contact.setFacebookAccessToken("token");
			// This loader gets the username, not the id, so the handle id checked below shows it
			// looked the user up.
			contact.setFacebookUserName(user.getString("username"));
			SOLRAuthorRequests.loadFacebookInformationToAuthor(contact);
			assertEquals(user.getString("first_name"), contact.getFname());
			assertEquals(user.getString("email"), contact.getEmail());
			assertEquals(user.getString("bio"), contact.getBio());
			assertEquals(birthday(user), contact.getBirthDate());
			assertEquals(picture(user), contact.getAvatar());
			SOLRAuthorAccount account = contact.getAccounts().get(0);
			assertEquals(user.getString("id"), account.getHandleId());
			assertEquals(picture(user), account.getImageURL());
		}
		Author unknown = new Author("7", "u", null);
		unknown.setFacebookAccessToken("token");
		unknown.setFacebookUserId("999999");
		SOLRAuthorRequests.loadFacebookInformationToAuthor(unknown);
		// For an unknown id the email stays null, unlike the empty string of the no-token case,
		// and only the handle id remains.
		assertNull(unknown.getEmail());
		assertEquals("999999", unknown.getAccounts().get(0).getHandleId());
	}
}
