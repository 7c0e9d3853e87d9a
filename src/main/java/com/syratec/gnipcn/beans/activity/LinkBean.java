/*
 * Holds one profile link as its relation and target. Both start null, and the setters store
 * whatever string they are given.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * One link of the actor's profile.
 */
public class LinkBean implements Serializable {
	private static final long serialVersionUID = 4222237259570387991L;

	// {"rel":"me","href":"http://apple.com"}
	private String rel					= null;
	private String href					= null;

	public String getRel() {
		return rel;
	}
	public String getHref() {
		return href;
	}
	public void setRel(String rel) {
		this.rel = rel;
	}
	public void setHref(String href) {
		this.href = href;
	}
}
