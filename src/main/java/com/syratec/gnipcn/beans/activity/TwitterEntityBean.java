/*
 * Holds the entities block of an activity: arrays of hashtags and symbols, both of type
 * HashtagAndSymbolBean, plus urls, user_mentions and media, each bound by exact key name. An
 * absent key leaves its array null, while an empty JSON array gives a zero-length array, so
 * callers must handle both before iterating.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class TwitterEntityBean  implements Serializable {
	private static final long serialVersionUID = -1883365173257394409L;

	// {	"hashtags":[], "symbols":[], "urls":[], 
	// "user_mentions":[{"screen_name":..., "name":..., "id":..., "id_str":..., "indices":[8,16]}]}	
	private HashtagAndSymbolBean[] hashtags			= null;
	private HashtagAndSymbolBean[] symbols			= null;
	private UrlBean[] urls							= null;
	private UserMentionBean[] user_mentions			= null;
	/**
	 * media is not among the sample keys but is filled when the message carries it, with the same
	 * MediaBean type that the extended entities use.
	 */
	private MediaBean[] media						= null;
	
	public HashtagAndSymbolBean[] getHashtags() {
		return hashtags;
	}
	public HashtagAndSymbolBean[] getSymbols() {
		return symbols;
	}
	public UrlBean[] getUrls() {
		return urls;
	}
	public UserMentionBean[] getUser_mentions() {
		return user_mentions;
	}
	public void setHashtags(HashtagAndSymbolBean[] hashtags) {
		this.hashtags = hashtags;
	}
	public void setSymbols(HashtagAndSymbolBean[] symbols) {
		this.symbols = symbols;
	}
	public void setUrls(UrlBean[] urls) {
		this.urls = urls;
	}
	public void setUser_mentions(UserMentionBean[] user_mentions) {
		this.user_mentions = user_mentions;
	}
	public MediaBean[] getMedia() {
		return media;
	}
	public void setMedia(MediaBean[] media) {
		this.media = media;
	}
}
