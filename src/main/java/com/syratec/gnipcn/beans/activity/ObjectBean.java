/*
 * Holds the posted note of an activity as plain strings copied from the JSON keys in the sample.
 * Every field starts null, and nothing here parses or checks the values.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * The object of an activity: the note that was posted.
 */
public class ObjectBean implements Serializable {
	private static final long serialVersionUID = -2339778122483877183L;

	// {"objectType":"note", "id":"object:search.twitter.com,2005:135309274441818113","summary":...,"link":...,"postedTime":"2011-11-20T18:50:03.000Z"}
	private String objectType				= null;
	/**
	 * The full string id as given, not a number, so it can be compared only as text.
	 */
	private String id						= null;
	private String summary				= null;
	private String link					= null;
	/**
	 * Kept as the raw timestamp string from the JSON; nothing here turns it into a date.
	 */
	private String postedTime				= null;

	public String getObjectType() {
		return objectType;
	}
	public String getId() {
		return id;
	}
	public String getSummary() {
		return summary;
	}
	public String getLink() {
		return link;
	}
	public String getPostedTime() {
		return postedTime;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setPostedTime(String postedTime) {
		this.postedTime = postedTime;
	}
}
