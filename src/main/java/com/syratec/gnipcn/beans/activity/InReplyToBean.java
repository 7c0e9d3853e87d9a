/*
 * Carries only the link of the post being answered. It stays null when the input has no such key,
 * and the setter stores any string unchecked.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * The post this one answers.
 */
public class InReplyToBean implements Serializable {
	private static final long serialVersionUID = 3682356746476155087L;

	// {"link":"http://twitter.com/lakers/statuses/135309274441818112"}
	private String link					= null;

	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
}
