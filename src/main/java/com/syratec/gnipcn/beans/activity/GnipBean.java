/*
 * Holds the "gnip" block of an activity: the rules that matched it, expanded URLs, a klout_score
 * and klout_profile, a language tag and profile locations. No field carries @SerializedName, so
 * each binds only to a key spelled exactly like its field name, snake_case or camelCase. The int
 * klout_score starts at -1, so a missing score can be told apart from zero; every other field
 * stays null when its key is absent. Accessors return and store the held arrays and beans
 * directly.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class GnipBean implements Serializable{
	private static final long serialVersionUID = 7558371175103740729L;
	
	// "gnip":{       "matching_rules":[        	{"tag":...,"value":...}       ],
	private MatchingRuleBean[] matching_rules		= null;
	// "urls":	[{"url":"http://t.co/0XCIB2Ul", "expanded_url":"http://www.adventuretime.com", "expanded_status":200}],
	private UrlBean[] urls 							= null;
	// "klout_score":29,
	private int klout_score 						= -1;
	// "klout_profile":{   "topics":{     "klout_topic_id":"4b84e6792f43783493e62fc0",    "displayName":"Los Angeles Lakers",  "link":"http://klout.com/topic/id/4b84e6792f43783493e62fc0"
	private KloutProfileBean klout_profile 			= null;
	// "language":{ "tag":"en"},
	private LanguageBean language 					= null;
	// "profileLocations":[{ "objectType":"place",  "address":{  "country":"United States",  "countryCode":"US",  "locality":"Los Angeles",
	private ProfileLocationBean[] profileLocations 	= null;

	/**
	 * Returns the held array; null means the key was missing, while an empty JSON array gives a
	 * zero-length array.
	 */
	public MatchingRuleBean[] getMatching_rules() {
		return matching_rules;
	}
	public UrlBean[] getUrls() {
		return urls;
	}
	public int getKlout_score() {
		return klout_score;
	}
	public KloutProfileBean getKlout_profile() {
		return klout_profile;
	}
	public LanguageBean getLanguage() {
		return language;
	}
	public ProfileLocationBean[] getProfileLocations() {
		return profileLocations;
	}
	public void setMatching_rules(MatchingRuleBean[] matching_rules) {
		this.matching_rules = matching_rules;
	}
	public void setUrls(UrlBean[] urls) {
		this.urls = urls;
	}
	public void setKlout_score(int klout_score) {
		this.klout_score = klout_score;
	}
	public void setKlout_profile(KloutProfileBean klout_profile) {
		this.klout_profile = klout_profile;
	}
	public void setLanguage(LanguageBean language) {
		this.language = language;
	}
	public void setProfileLocations(ProfileLocationBean[] profileLocations) {
		this.profileLocations = profileLocations;
	}
}
