/*
 * Checks how SocialItemProcessor turns a tweet activity built by Activities into SocialItem
 * objects, one per tagged profile that the local connector has loaded, and groups them by tenant.
 * Each case first asks ActivityProcessor.checkActivityTags, then getSocialItems, and where needed
 * segregateByTenant, so the tag filter and the item builder are tested in the order they are used.
 * The last cases cover reading raw JSON into ActivityBean, empty language and media arrays, and
 * filling an author through AuthorProcessor.
 */
package com.syratec.gnipcn.processors;

import static org.junit.Assert.*;

import com.syratec.gnipcn.Activities;
import com.syratec.gnipcn.LocalConnector;
import com.syratec.gnipcn.beans.activity.ActivityBean;
import com.syratec.gnipcn.beans.activity.TwitterEntityBean;
import com.syratec.gnipcn.beans.other.AuthorExtraInfo;
import com.syratec.gnipcn.pojos.ExtendedAuthor;
import com.syratec.gnipcn.pojos.SocialItem;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class SocialItemProcessorTest {

	@BeforeClass
	public static void cache() throws Exception {
		// Runs once for the whole class, so every test reads the same loaded profiles; 601 and 602
		// give items below, while 699 gives none.
		LocalConnector.start();
	}

	@Test
	public void anActivityBecomesOneItemPerLoadedProfileSplitByTenant() {
		// One hour ago, cut to whole seconds, then 250 ms added. If the time is 12:00:00.250,
		// getDatePublished must equal the epoch second of 12:00:00, so the milliseconds are
		// dropped rather than rounded.
		Instant posted = Instant.now().minus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).plusMillis(250);
		// its Klout link is a URL, and profile 699 is not loaded
		ActivityBean activity = Activities.tweet("900000000000000001", Activities.postedTime(posted), "601", "602", "699");
		assertEquals("http://klout.com/user/id/4242", activity.getGnip().getKlout_profile().getLink());
		// The tag check passes even though 699 is among the tags, because at least one of them is
		// loaded.
		assertTrue(new ActivityProcessor().checkActivityTags(activity));

		SocialItemProcessor processor = new SocialItemProcessor();
		// The 699 tag contributes no item, which leaves two tenant keys rather than three.
		HashMap<String, ArrayList<SocialItem>> byTenant = processor.segregateByTenant(processor.getSocialItems(activity));
		assertEquals(2, byTenant.size());
		// Each row holds a tenant key, a profile id and a group id; for example, profile 601 must
		// land alone under key "61" with group "6101".
		for (String[] expected : new String[][] {{"61", "601", "6101"}, {"62", "602", "6201"}}) {
			assertEquals(1, byTenant.get(expected[0]).size());
			SocialItem item = byTenant.get(expected[0]).get(0);
			assertEquals(expected[1], item.getProfileId());
			assertEquals(expected[2], item.getGroupId());
			assertEquals("900000000000000001", item.getSocialItemId());
			assertEquals(posted.getEpochSecond(), item.getDatePublished());
			assertEquals("Lakers win again", item.getText());
			assertEquals("ann_lee", item.getAuthorAccount());
			assertEquals("Ann Lee", item.getAuthor());
			assertEquals("twitter", item.getSource());
		}
	}

	@Test
	public void activitiesOfNoLoadedProfileOrOlderThanADayGiveNoItems() {
		assertFalse(new ActivityProcessor().checkActivityTags(Activities.tweet("900000000000000002", Activities.postedTime(Instant.now()), "699")));
		ActivityBean old = Activities.tweet("900000000000000003", Activities.postedTime(Instant.now().minus(2, ChronoUnit.DAYS)), "601");
		// The tag check ignores age, so the two-day-old tweet passes it; the age limit is applied
		// in getSocialItems, which returns null rather than an empty list.
		assertTrue(new ActivityProcessor().checkActivityTags(old));
		assertNull(new SocialItemProcessor().getSocialItems(old));
	}

	@Test
	public void anActivityIsReadWithItsActorsLinksAndUsernameAndItsExtendedMedia() {
		ActivityBean activity = Activities.JSON.fromJson("{\"actor\":{\"preferredUsername\":\"ann_lee\","
				+ "\"links\":[{\"rel\":\"me\",\"href\":\"http://ann.example\"}]},"
				+ "\"twitter_extended_entities\":{\"media\":[{\"indices\":[14,34],\"media_url\":\"http://p.twimg.com/a.jpg\"}]}}", ActivityBean.class);
		assertEquals("ann_lee", activity.getActor().getPreferedUsername());
		assertEquals("http://ann.example", activity.getActor().getLinks()[0].getHref());
		// The two indices come back as an int array, in the order they appear in the JSON.
		assertArrayEquals(new int[] {14, 34}, activity.getTwitter_extended_entitites().getMedia()[0].getIndicies());
	}

	@Test
	public void emptyLanguagesAndMediaLeaveTheItemWithoutLanguageAndPicture() {
		ActivityBean activity = Activities.tweet("900000000000000004", Activities.postedTime(Instant.now()), "601");
		activity.getActor().setLanguages(new String[0]);
		activity.setTwitter_entities(Activities.JSON.fromJson("{\"urls\":[],\"media\":[]}", TwitterEntityBean.class));
		SocialItem item = new SocialItemProcessor().getSocialItems(activity).get(0);
		// Empty arrays leave both fields as empty strings, not null.
		assertEquals("", item.getLanguage());
		assertEquals("", item.getPictureURL());
	}

	@Test
	public void anAuthorCompletedFromAStoredOneWithoutBirthDateStaysWithout() {
		ActivityBean activity = Activities.tweet("900000000000000005", Activities.postedTime(Instant.now()), "601");
		SocialItem item = new SocialItemProcessor().getSocialItems(activity).get(0);
		// A person id is set on the item before the author is built from it.
		item.setPersonId("p-ann");
		AuthorProcessor authors = new AuthorProcessor();
		ExtendedAuthor author = authors.getFilledAuthor(item.getTenantId(), item, activity);
		// The stored info holds only an email, so the email is copied and the birth date stays
		// null.
		authors.completeWithOldDBInfo(Activities.JSON.fromJson("{\"email\":\"ann@example.org\"}", AuthorExtraInfo.class), author);
		assertEquals("ann@example.org", author.getEmail());
		assertNull(author.getBirthDate());
	}
}
