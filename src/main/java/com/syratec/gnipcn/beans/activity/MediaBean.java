/*
 * Holds one media entry from an entities block: numeric ids with string twins, the indices of the
 * text it covers, several URL forms, a type and a SizesBean of renditions. Fields bind by exact
 * snake_case key, except indicies, which @SerializedName maps to "indices". The long ids start at
 * -1, so a missing id reads as -1, while their *_str copies stay null when absent. Getters return
 * the held array and SizesBean themselves.
 */
package com.syratec.gnipcn.beans.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaBean implements Serializable {
	private static final long serialVersionUID = -1442627123614092451L;
	// { "id":350484720480919552,"id_str":"350484720480919552", "indices":[ 14, 34 ], "media_url":"http://p.twimg.com/Ar9aw6nCAAAetit.jpg","media_url_https":"https://p.twimg.com/Ar9aw6nCAAAetit.jpg","url":"http://t.co/uAKYLpTi",
	// "display_url":"pic.twitter.com/uAKYLpTi", "expanded_url":...,"type":"photo",
	// "sizes":{	"small":{"w":198,"h":340,"resize":"fit"}, 
	//				"medium":{"w":405,"h":695,"resize":"fit"}, 
	//				"large":{"w":405,"h":695,"resize":"fit"}, 
	//				"thumb":{"w":150,"h":150,"resize":"crop"}},
	// "source_status_id"":350484717464391680,"source_status_id_str":"350484717464391680"},
	private long id								= -1;
	/**
	 * The string form keeps the exact value for readers that hold JSON numbers as doubles, which
	 * lose precision above 2^53; ids such as the sample's are larger than that, and the long field
	 * holds them exactly.
	 */
	private String id_str						= null;
	/**
	 * The spelling differs from the "indices" key, so @SerializedName binds the JSON array here.
	 */
	@SerializedName("indices")
	private int[] indicies						= null;
	private String media_url					= null;
	private String media_url_https				= null;
	private String url							= null;
	private String display_url					= null;
	private String expanded_url					= null;
	private String type							= null;
	/**
	 * Null when the entry has no "sizes" key; otherwise each rendition is a separate SizeBean
	 * inside it.
	 */
	private SizesBean sizes						= null;
	/**
	 * -1 when "source_status_id" is absent; paired with the string copy below, which stays null in
	 * the same case.
	 */
	private long source_status_id				= -1;
	private String source_status_id_str			= null;
	
	public long getId() {
		return id;
	}
	public String getId_str() {
		return id_str;
	}
	/**
	 * Returns the held two-element array, [14, 34] in the sample, or null when the key is missing;
	 * the ints are not range-checked against any text.
	 */
	public int[] getIndicies() {
		return indicies;
	}
	public String getMedia_url() {
		return media_url;
	}
	public String getMedia_url_https() {
		return media_url_https;
	}
	public String getUrl() {
		return url;
	}
	public String getDisplay_url() {
		return display_url;
	}
	public String getExpanded_url() {
		return expanded_url;
	}
	public String getType() {
		return type;
	}
	public SizesBean getSizes() {
		return sizes;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setId_str(String id_str) {
		this.id_str = id_str;
	}
	public void setIndicies(int[] indicies) {
		this.indicies = indicies;
	}
	public void setMedia_url(String media_url) {
		this.media_url = media_url;
	}
	public void setMedia_url_https(String media_url_https) {
		this.media_url_https = media_url_https;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setDisplay_url(String display_url) {
		this.display_url = display_url;
	}
	public void setExpanded_url(String expanded_url) {
		this.expanded_url = expanded_url;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setSizes(SizesBean sizes) {
		this.sizes = sizes;
	}
	public long getSource_status_id() {
		return source_status_id;
	}
	public String getSource_status_id_str() {
		return source_status_id_str;
	}
	public void setSource_status_id(long source_status_id) {
		this.source_status_id = source_status_id;
	}
	public void setSource_status_id_str(String source_status_id_str) {
		this.source_status_id_str = source_status_id_str;
	}
}
