/*
 * Holds one entry of the klout_profile topics object: its klout_topic_id, displayName and link,
 * bound by exact key names and null when absent. KloutProfileBean keeps a single instance of this
 * type.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class TopicBean implements Serializable {
	private static final long serialVersionUID = -5390846190671943946L;

	// "klout_topic_id":"4b84e6792f43783493e62fc0",
	private String klout_topic_id  	= null;
	// "displayName":"Los Angeles Lakers",
	private String displayName  	= null;
	// "link":"http://klout.com/topic/id/4b84e6792f43783493e62fc0"
	private String link  			= null;

	public String getKlout_topic_id() {
		return klout_topic_id;
	}
	public String getDisplayName() {
		return displayName;
	}
	public String getLink() {
		return link;
	}
	public void setKlout_topic_id(String klout_topic_id) {
		this.klout_topic_id = klout_topic_id;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setLink(String link) {
		this.link = link;
	}

}
