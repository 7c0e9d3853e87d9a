package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * One hashtag or cashtag of the post and where it stands in the text.
 */
public class HashtagAndSymbolBean implements Serializable {
	private static final long serialVersionUID = 6871546552558931138L;

	// {"text":"Lakers", "indices":[23,30]}
	private String text					= null;
	/**
	 * Start and end of the tag in the text. The example [23,30] spans 7 characters, "#Lakers".
	 */
	private int[] indices					= null;

	public String getText() {
		return text;
	}
	public int[] getIndices() {
		return indices;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setIndices(int[] indices) {
		this.indices = indices;
	}
}
