package com.syratec.gnipcn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syratec.gnipcn.beans.activity.ActivityBean;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/** Activities in GNIP's JSON form, read as the workers read them. */
public class Activities {
	/**
	 * Nulls are kept and output is indented when writing; reading is unaffected.
	 */
	public static final Gson JSON = new GsonBuilder().serializeNulls().setPrettyPrinting().create();

	/** GNIP's form of a time, such as 2011-11-20T18:50:03.000Z. */
	public static String postedTime(Instant t) {
		// A zone is required: formatting an Instant with date fields and no zone throws.
		return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(t);
	}

	/** A tweet by Ann Lee (@ann_lee, id 4242) posted at postedTime, matching the rules of the given profiles. */
	public static ActivityBean tweet(String id, String postedTime, String... profiles) {
		StringBuilder rules = new StringBuilder();
		for (String p : profiles) {
			// Profiles "701" and "801" give the rules x.701.y and x.801.y, both with value lakers,
			// comma-joined.
			rules.append(rules.length() == 0 ? "" : ",").append("{\"tag\":\"x.").append(p).append(".y\",\"value\":\"lakers\"}");
		}
		// The activity id carries the "tag:search.twitter.com,2005:" prefix.
		return JSON.fromJson("{\"id\":\"tag:search.twitter.com,2005:" + id + "\",\"objectType\":\"activity\",\"verb\":\"post\","
				+ "\"postedTime\":\"" + postedTime + "\",\"link\":\"http://twitter.com/ann_lee/statuses/" + id + "\","
				+ "\"body\":\"  Lakers win again \",\"actor\":{\"objectType\":\"person\",\"id\":\"id:twitter.com:4242\","
				+ "\"link\":\"http://www.twitter.com/ann_lee\",\"displayName\":\"Ann Lee\",\"preferredUsername\":\"ann_lee\",\"languages\":[\"en\"]},"
				+ "\"provider\":{\"objectType\":\"service\",\"displayName\":\"Twitter\",\"link\":\"http://www.twitter.com\"},"
				+ "\"gnip\":{\"matching_rules\":[" + rules + "],\"klout_score\":29,"
				+ "\"klout_profile\":{\"klout_user_id\":\"4242\",\"link\":\"http://klout.com/user/id/4242\"}}}", ActivityBean.class);
	}
}
