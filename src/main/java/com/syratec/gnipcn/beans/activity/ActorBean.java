/*
 * Holds the author of an activity, decoded from the message's actor object: strings for identity
 * and profile text, arrays for links and languages, nested LocationBean values, and ints for the
 * four counts. The counts start at -1, so a missing key reads as -1 and not 0. There are two
 * location fields because the JSON may use "Location" or "location"; each annotation binds one
 * exact, case-sensitive key, so a caller must check both. Accessors read and write fields directly
 * and return the held arrays and beans themselves.
 */
package com.syratec.gnipcn.beans.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActorBean implements Serializable{
	private static final long serialVersionUID = 7228876852952826527L;
	
	// { "objectType":"person",
	private String objectType 	= null;
	// "id":...,
	private String id 			= null;	
	// "link":...,
	private String link 		= null;
	// "displayName":...,
	private String displayName  = null;
	//   "image":...,
	@SerializedName("image")
	private String image 		= null;
	//   "summary":...,
	private String summary 		= null;
	//   "postedTime":"2009-02-27T07:08:09.000Z",
	private String postedTime   = null;
	//  "links":[{"rel":"me","href":"http://apple.com"},{ ... } ],
	@SerializedName("links")
	private LinkBean[] links    = null;
	// "Location": { "objectType":"place",  "displayName":"Los Angeles, CA",   "link":"http://api.twitter.com/1/geo/id/8b1b181f93b8c4ee.json",  "geo":  {  "type": "Polygon",
	// "coordinates": [    [      [        -118.52081,        33.620251      ],      [        -118.15513,        33.620251      ],  ...
	@SerializedName("Location")
	private LocationBean uppercaseLocation    			= null;
	// "location": { "objectType":"place",  "displayName":"Los Angeles, CA",   "link":"http://api.twitter.com/1/geo/id/8b1b181f93b8c4ee.json",  "geo":  {  "type": "Polygon",
	@SerializedName("location")
	private LocationBean lowercaseLocation    			= null;
	//    "utcOffset":-28800,
	private String utcOffset    = null;
	//   "preferredUsername":...,
	@SerializedName("preferredUsername")
	private String preferedUsername 	= null;
	//   "languages":["en"],
	private String[] languages 	= null;
	//    "twitterTimeZone":"Pacific Time (US & Canada)",
	private String twitterTimeZone  	= null;
	//  "friendsCount":499,
	private int friendsCount 		= -1;
	//   "followersCount":7383,
	private int followersCount 		= -1;
	//  "listedCount":90,
	private int listedCount 		= -1;
	//   "statusesCount":11137,
	private int statusesCount 		= -1;
	//  "verified":false 
	private boolean verified;
	
	public String getObjectType() {
		return objectType;
	}
	public String getId() {
		return id;
	}
	public String getLink() {
		return link;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getImage() {
		return image;
	}
	public String getSummary() {
		return summary;
	}
	public String getPostedTime() {
		return postedTime;
	}
	/**
	 * Returns the held array itself, or null when "links" was absent; an empty JSON array gives a
	 * zero-length array instead, so null and empty mean different things.
	 */
	public LinkBean[] getLinks() {
		return links;
	}
	/**
	 * Filled only from the capitalised "Location" key; null when the message used the lowercase
	 * key.
	 */
	public LocationBean getUppercaseLocation() {
		return uppercaseLocation;
	}
	/**
	 * Filled only from "location"; when both keys appear, each field gets its own value and
	 * nothing here merges them.
	 */
	public LocationBean getLowercaseLocation() {
		return lowercaseLocation;
	}
	/**
	 * Kept as text: a numeric value such as -28800 in the JSON arrives as the string "-28800", so
	 * arithmetic needs a parse, and null means the key was absent.
	 */
	public String getUtcOffset() {
		return utcOffset;
	}
	/**
	 * Name keeps the single-r spelling; @SerializedName binds the JSON key "preferredUsername" to
	 * it.
	 */
	public String getPreferedUsername() {
		return preferedUsername;
	}
	/**
	 * Returns the held array, for example one element "en", or null when the key was absent.
	 */
	public String[] getLanguages() {
		return languages;
	}
	public String getTwitterTimeZone() {
		return twitterTimeZone;
	}
	/**
	 * -1 when "friendsCount" was not sent, so a real zero stays distinguishable; the other three
	 * counts follow the same rule.
	 */
	public int getFriendsCount() {
		return friendsCount;
	}
	public int getFollowersCount() {
		return followersCount;
	}
	public int getListedCount() {
		return listedCount;
	}
	public int getStatusesCount() {
		return statusesCount;
	}
	/**
	 * Unlike the counts, this primitive starts at false, so a missing "verified" key and an
	 * explicit false give the same result.
	 */
	public boolean isVerified() {
		return verified;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setPostedTime(String postedTime) {
		this.postedTime = postedTime;
	}
	public void setLinks(LinkBean[] links) {
		this.links = links;
	}
	public void setUppercaseLocation(LocationBean uppercaseLocation) {
		this.uppercaseLocation = uppercaseLocation;
	}
	public void setLowercaseLocation(LocationBean lowercaseLocation) {
		this.lowercaseLocation = lowercaseLocation;
	}
	public void setUtcOffset(String utcOffset) {
		this.utcOffset = utcOffset;
	}
	public void setPreferedUsername(String preferedUsername) {
		this.preferedUsername = preferedUsername;
	}
	public void setLanguages(String[] languages) {
		this.languages = languages;
	}
	public void setTwitterTimeZone(String twitterTimeZone) {
		this.twitterTimeZone = twitterTimeZone;
	}
	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}
	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}
	public void setListedCount(int listedCount) {
		this.listedCount = listedCount;
	}
	public void setStatusesCount(int statusesCount) {
		this.statusesCount = statusesCount;
	}
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
}
