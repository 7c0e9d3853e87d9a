/*
 * Carries one activity message as plain data: scalar keys land in String or int fields, and each
 * nested JSON object maps onto its own bean from this package, such as ActorBean, LocationBean,
 * TwitterEntityBean and GnipBean, so a whole message decodes in one pass into a tree of beans.
 * Accessors read and write the fields directly, with no validation, parsing or copying, so a
 * getter hands back the very nested bean or array the activity holds, and changes made through it
 * show in the activity. The timestampMs field is not in the sample message and is set for internal
 * processing.
 */
package com.syratec.gnipcn.beans.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bean for one activity, filled field by field from JSON whose keys match the field names,
 * including the snake_case ones, or their @SerializedName. String fields stay null and the two
 * counts stay -1 when a key is absent, so -1 means "not sent" rather than zero.
 */
public class ActivityBean implements Serializable{
	/**
	 * Fixed stream version for Java serialization; changing it makes activities serialized under
	 * the current value fail to deserialize.
	 */
	private static final long serialVersionUID = -5840452757172029616L;
	// {"id":"tag:search.twitter.com,2005:135309274441818113",
	private String id 																			= null;
	// {"objectType":"person", "id":..., "link":...,
	private ActorBean actor    																	= null;
	// "verb":"post"
	private String verb																			= null;
	// "generator": {"link": "http://twitter.com/", "displayName": "Twitter Web Client"},
	private GeneratorBean generator																= null;
	// "provider": {"objectType":"service", "link":"http://www.twitter.com", "displayName":"Twitter","image":"http://link_to_image/img.jpg"},
	private ProviderBean provider																= null;
	// "inReplyTo":{"link":...},
	private InReplyToBean inReplyTo																= null;
	// "location":{"objectType":"place","displayName":"Oxnard, CA","link":"http://api.twitter.com/1/geo/id/6c034d6316e7c8a7.json","geo":},
	private LocationBean location																= null;
	// "geo":{},
	private GeoPointBean geo																	= null;
	// "twitter_entities":{},
	private TwitterEntityBean twitter_entities													= null;
	// "twitter_extended_entities":{},
	@SerializedName("twitter_extended_entities")
	private TwitterExtendedEntityBean twitter_extended_entitites								= null;
	// "link":...,
	private String link																			= null;
	// "body":...,
	private String body																			= null;
	// "objectType":"activity",
	private String objectType																	= null;
	// "object":{"objectType":"note", "id":"object:search.twitter.com,2005:135309274441818113","summary":...,"link":...,"postedTime":"2011-11-20T18:50:03.000Z"},
	private ObjectBean object																	= null;
	// "postedTime":"2011-11-20T18:50:03.000Z",
	private String postedTime																	= null;
	// "favoritesCount":0,
	private int favoritesCount																	= -1;
	// "twitter_filter_level":"medium",
	private String twitter_filter_level															= null;
	// "twitter_lang":"en",
	private String twitter_lang																	= null;
	// "retweetCount":0,
	private int retweetCount																	= -1;
	// "gnip":{},
	private GnipBean gnip																		= null;
	// Additional field for internal processing of messages
	private String timestampMs  																= null;

	public String getId() {
		return id;
	}
	public ActorBean getActor() {
		return actor;
	}
	public String getVerb() {
		return verb;
	}
	public GeneratorBean getGenerator() {
		return generator;
	}
	public ProviderBean getProvider() {
		return provider;
	}
	public InReplyToBean getInReplyTo() {
		return inReplyTo;
	}
	public LocationBean getLocation() {
		return location;
	}
	public GeoPointBean getGeo() {
		return geo;
	}
	public TwitterEntityBean getTwitter_entities() {
		return twitter_entities;
	}
	/**
	 * Returns the field filled from "twitter_extended_entities". The getter and field names differ
	 * from that key, and only the annotation ties them to it, so removing the annotation leaves
	 * this null.
	 */
	public TwitterExtendedEntityBean getTwitter_extended_entitites() {
		return twitter_extended_entitites;
	}
	public String getLink() {
		return link;
	}
	public String getBody() {
		return body;
	}
	public String getObjectType() {
		return objectType;
	}
	public ObjectBean getObject() {
		return object;
	}
	/**
	 * Returned as the raw timestamp text from the message; nothing here parses or checks its
	 * format, so a caller that needs a time value must parse it.
	 */
	public String getPostedTime() {
		return postedTime;
	}
	public int getFavoritesCount() {
		return favoritesCount;
	}
	public String getTwitter_filter_level() {
		return twitter_filter_level;
	}
	public String getTwitter_lang() {
		return twitter_lang;
	}
	public int getRetweetCount() {
		return retweetCount;
	}
	public GnipBean getGnip() {
		return gnip;
	}
	public String getTimestampMs() {
		return timestampMs;
	}

	public void setId(String id) {
		this.id = id;
	}
	public void setActor(ActorBean actor) {
		this.actor = actor;
	}
	public void setVerb(String verb) {
		this.verb = verb;
	}
	public void setGenerator(GeneratorBean generator) {
		this.generator = generator;
	}
	public void setProvider(ProviderBean provider) {
		this.provider = provider;
	}
	public void setInReplyTo(InReplyToBean inReplyTo) {
		this.inReplyTo = inReplyTo;
	}
	public void setLocation(LocationBean location) {
		this.location = location;
	}
	public void setGeo(GeoPointBean geo) {
		this.geo = geo;
	}
	public void setTwitter_entities(TwitterEntityBean twitter_entities) {
		this.twitter_entities = twitter_entities;
	}
	public void setTwitter_extended_entitites(
			TwitterExtendedEntityBean twitter_extended_entitites) {
		// Because the annotation works both ways in Gson, a bean set here and serialized again
		// writes this value under "twitter_extended_entities".
		this.twitter_extended_entitites = twitter_extended_entitites;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public void setObject(ObjectBean object) {
		this.object = object;
	}
	public void setPostedTime(String postedTime) {
		this.postedTime = postedTime;
	}
	/**
	 * Stores any int unchecked; passing -1 makes the count read as not sent again.
	 */
	public void setFavoritesCount(int favoritesCount) {
		this.favoritesCount = favoritesCount;
	}
	public void setTwitter_filter_level(String twitter_filter_level) {
		this.twitter_filter_level = twitter_filter_level;
	}
	public void setTwitter_lang(String twitter_lang) {
		this.twitter_lang = twitter_lang;
	}
	public void setRetweetCount(int retweetCount) {
		this.retweetCount = retweetCount;
	}
	public void setGnip(GnipBean gnip) {
		this.gnip = gnip;
	}
	/**
	 * Lets processing code stamp the activity after decoding; the text is not checked to be
	 * digits.
	 */
	public void setTimestampMs(String timestampMs) {
		this.timestampMs = timestampMs;
	}
}
