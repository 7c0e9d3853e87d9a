package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * The language Gnip detected in the post.
 */
public class LanguageBean implements Serializable {
	private static final long serialVersionUID = 5622226597268563353L;

	// { "tag":"en"}
	private String tag					= null;

	/**
	 * The tag as given, for example "en"; null until set.
	 */
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
}
