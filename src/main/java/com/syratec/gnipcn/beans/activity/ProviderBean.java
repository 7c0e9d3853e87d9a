/*
 * Holds the provider object of an activity: objectType, link and displayName, each bound by exact
 * key name and null when absent. The provider sample in ActivityBean also has an image key, which
 * has no field here and is dropped.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class ProviderBean implements Serializable {
	private static final long serialVersionUID = 4461968316127518592L;

	//  "objectType":"service",
	private String objectType  = null;
	// "link":"http://www.twitter.com",
	private String link  = null;
	//  "displayName":"Twitter",
	private String displayName  = null;

	public String getObjectType() {
		return objectType;
	}
	public String getLink() {
		return link;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}	
}
