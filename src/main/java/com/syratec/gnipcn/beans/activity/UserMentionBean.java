/*
 * Holds one mentioned user, with the start and end positions of the mention in the text. The id is
 * kept both as a long and as a string, as the JSON gives both.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * One user mentioned in the post.
 */
public class UserMentionBean implements Serializable {
	private static final long serialVersionUID = 5569357723447112598L;

	// {"screen_name":..., "name":..., "id":..., "id_str":..., "indices":[8,16]}
	private String screen_name			= null;
	private String name					= null;
	/**
	 * -1 until set, so an id that was never filled is told apart from a real one.
	 */
	private long id						= -1;
	private String id_str					= null;
	/**
	 * Two positions, start then end, as the [8,16] of the sample; null when the key is absent.
	 */
	private int[] indices					= null;

	public String getScreen_name() {
		return screen_name;
	}
	public String getName() {
		return name;
	}
	public long getId() {
		return id;
	}
	public String getId_str() {
		return id_str;
	}
	public int[] getIndices() {
		return indices;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setId_str(String id_str) {
		this.id_str = id_str;
	}
	public void setIndices(int[] indices) {
		this.indices = indices;
	}
}
