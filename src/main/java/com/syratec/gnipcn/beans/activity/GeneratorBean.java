package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * The application the post was made with.
 */
public class GeneratorBean implements Serializable {
	private static final long serialVersionUID = 5467815338463333034L;

	// {"link": "http://twitter.com/", "displayName": "Twitter Web Client"}
	private String link					= null;
	/**
	 * Both fields are named like the JSON keys and stay null until set.
	 */
	private String displayName			= null;

	public String getLink() {
		return link;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
