/*
 * Holds the klout_profile object: its topics as one nested TopicBean, a single object and not an
 * array, matching the braces in the sample, plus the klout_user_id and link strings. Fields bind
 * by exact key name and stay null when absent.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class KloutProfileBean implements Serializable{
	private static final long serialVersionUID = 5412335206107979940L;

	// "topics":{     "klout_topic_id":"4b84e6792f43783493e62fc0",    "displayName":"Los Angeles Lakers",  "link":"http://klout.com/topic/id/4b84e6792f43783493e62fc0"
	private TopicBean topics   				= null;
	// "klout_user_id":"4b84e6792f43783493e62fc0",
	private String klout_user_id 			= null;
	// "link":"http://klout.com/user/id/4b84e6792f43783493e62fc0" 
	private String link 					= null;

	public TopicBean getTopics() {
		return topics;
	}
	public String getKlout_user_id() {
		return klout_user_id;
	}
	public String getLink() {
		return link;
	}
	public void setTopics(TopicBean topics) {
		this.topics = topics;
	}
	public void setKlout_user_id(String klout_user_id) {
		this.klout_user_id = klout_user_id;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
