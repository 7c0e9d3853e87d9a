/*
 * Holds only the media array of the extended entities block, with the same MediaBean type as
 * TwitterEntityBean; the array is null when absent.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class TwitterExtendedEntityBean implements Serializable {
	private static final long serialVersionUID = 8455982594542430166L;

	private MediaBean[] media					= null;

	public MediaBean[] getMedia() {
		return media;
	}

	public void setMedia(MediaBean[] media) {
		this.media = media;
	}
	
}
