/*
 * Holds one URL of the post, where it expands to and the status of that expansion. The field names
 * are spelled exactly like the JSON keys in the sample.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * One URL of the post and where it leads.
 */
public class UrlBean implements Serializable {
	private static final long serialVersionUID = -8819576521390300551L;

	// {"url":"http://t.co/0XCIB2Ul", "expanded_url":"http://www.adventuretime.com", "expanded_status":200}
	private String url					= null;
	private String expanded_url			= null;
	/**
	 * Starts at -1, so a missing status is told apart from any real one such as the 200 in the
	 * sample.
	 */
	private int expanded_status			= -1;

	public String getUrl() {
		return url;
	}
	public String getExpanded_url() {
		return expanded_url;
	}
	public int getExpanded_status() {
		return expanded_status;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setExpanded_url(String expanded_url) {
		this.expanded_url = expanded_url;
	}
	public void setExpanded_status(int expanded_status) {
		this.expanded_status = expanded_status;
	}
}
