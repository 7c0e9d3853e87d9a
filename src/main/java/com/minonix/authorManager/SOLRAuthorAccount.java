/*
 * Holds one author account as a flat map of string fields keyed by the fieldsNames constant names,
 * plus an objtype marker set to account when the object is built. Callers fill it through putField
 * and read it back through getField or the typed getters. toJSON copies the eight fieldsNames
 * fields into a JSON object under camelCase keys. The ACCOUNT_ strings give account type names as
 * plain values, and nothing in this class reads them.
 */
package com.minonix.authorManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SOLRAuthorAccount {

	/**
	 * The values mix cases, for example Facebook next to digg, so a case-sensitive comparison
	 * against a stored type must match the spelling and case exactly.
	 */
	public static String ACCOUNT_UNKNOWN = "Unknown";
	public static String ACCOUNT_FACEBOOK = "Facebook";
	public static String ACCOUNT_TWITTER = "Twitter";
	public static String ACCOUNT_BEDO = "debo";
	public static String ACCOUNT_BLOGGER = "blogger";
	public static String ACCOUNT_DELICIOUS = "delicious";
	public static String ACCOUNT_DEVIANART = "devianart";
	public static String ACCOUNT_DIGG = "digg";
	public static String ACCOUNT_EMAIL = "Email";
	public static String ACCOUNT_FLICKR = "flickr";
	public static String ACCOUNT_FRIENDFEED = "friendfee";
	public static String ACCOUNT_GOOGLEPLUS = "googleplus";
	public static String ACCOUNT_GOOGLE = "google";
	public static String ACCOUNT_LASTFM = "last.fm";
	public static String ACCOUNT_LINKEDIN = "linkedin";
	public static String ACCOUNT_MYSPACE = "myspace";
	public static String ACCOUNT_NEWSVINE = "newsvine";
	public static String ACCOUNT_NING = "ning";
	public static String ACCOUNT_ORKUT = "orkut";
	public static String ACCOUNT_PINTEREST = "pinterest";
	public static String ACCOUNT_REDDIT = "reddit";
	public static String ACCOUNT_RSS = "rss";
	public static String ACCOUNT_STUMBLEUPON = "stumbleupon";
	public static String ACCOUNT_TECHNORATI = "technoratir";
	public static String ACCOUNT_TUMBLR = "tumblr";
	public static String ACCOUNT_VIMEO = "vimeo";
	public static String ACCOUNT_WORDPRESS = "wordpress";
	public static String ACCOUNT_YAHOO = "yahoo";
	public static String ACCOUNT_YOUTUBE = "youtube";
	public static String ACCOUNT_ARTICLE = "article";
	public static String ACCOUNT_NOTE = "note";
	public static String ACCOUNT_TWDM = "twitter direct";
	public static String ACCOUNT_TELLIGENT_WIKI = "Telligent WiKi";
	public static String ACCOUNT_TELLIGENT_BLOG = "Telligent Blog";
	public static String ACCOUNT_TELLIGENT_FORUM = "Telligent Forum";
	public static String ACCOUNT_TELLIGENT_STATUS = "Telligent Status";
	public static String ACCOUNT_VOXEO = "Twitter Voxeo";
	public static String ACCOUNT_FACEBOOK_PM = "Facebook PM";
	public static String ACCOUNT_CHAT = "Chat";
	
	/**
	 * Each constant's name(), not a display form, is the map key, so renaming a constant changes
	 * the stored key; for example handle_id is stored under handle_id while toJSON publishes it as
	 * handleId.
	 */
	public enum fieldsNames 
	{
		  id
		, type
		, handle_name
		, handle_id
		, image_url
		, update_time
		, relation
		, profile_url
	}
	
	/**
	 * ConcurrentHashMap rejects null keys and values, which is why putField drops nulls;
	 * getMapOfFields returns this same map instance, so changes callers make through it show up
	 * here.
	 */
	Map<String,String> mapOfFields = new ConcurrentHashMap<String, String>();
	
	public SOLRAuthorAccount()
	{
		// Every new instance carries objtype=account; getField and getMapOfFields can reach it,
		// but toJSON does not export it.
		mapOfFields.put("objtype", "account");
	}
	
	
	/**
	 * Builds the object from the eight named fields, where each absent field comes back from
	 * getField as null. Any exception while building makes the method return null instead of a
	 * partial object, so callers must check the result for null.
	 */
	public JSONObject toJSON()
	{
		try
		{
			JSONObject lvJSON = new JSONObject();
			
			lvJSON.put("id", getField(fieldsNames.id.name()));
			lvJSON.put("type", getField(fieldsNames.type.name()));
			lvJSON.put("handleName", getField(fieldsNames.handle_name.name()));
			lvJSON.put("handleId", getField(fieldsNames.handle_id.name()));
			lvJSON.put("imageURL", getField(fieldsNames.image_url.name()));
			lvJSON.put("updateTime", getField(fieldsNames.update_time.name()));
			lvJSON.put("relation", getField(fieldsNames.relation.name()));
			lvJSON.put("profileURL", getField(fieldsNames.profile_url.name()));
			
			
			return lvJSON;
		}catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * This is a plain lookup that returns null for an absent key, and every typed getter below
	 * passes an enum name to it. A null name makes ConcurrentHashMap throw NullPointerException.
	 */
	public String getField(String name)
	{
		return mapOfFields.get(name);
	}
	
	public String getHandleId()
	{
		return getField(fieldsNames.handle_id.name());
	}
	
	public String getHandleName()
	{
		return getField(fieldsNames.handle_name.name());
	}
	
	
	public String getImageURL()
	{
		return getField(fieldsNames.image_url.name());
	}
	
	public String getUpdateTime()
	{
		return getField(fieldsNames.update_time.name());
	}
	
	public String geRelation()
	{
		return getField(fieldsNames.relation.name());
	}
	
	public String getProfileURL()
	{
		return getField(fieldsNames.profile_url.name());
	}
	
	public String getType()
	{
		return getField(fieldsNames.type.name());
	}
	
	
	
	/**
	 * A null name or value is silently ignored instead of reaching the map and throwing. A
	 * repeated key overwrites the earlier value, so the last put wins.
	 */
	public void putField(String name, String value)
	{
		if(name == null || value==null)
		{
			return;
		}
		
		mapOfFields.put(name, value);
		
	}
	
	public Map<String, String> getMapOfFields() {
		return mapOfFields;
	}
	
	/**
	 * Swaps the backing map outright, including its objtype entry, so a replacement map must
	 * already hold objtype if callers rely on it.
	 */
	public void setMapOfFields(Map<String, String> mapOfFields) {
		this.mapOfFields = mapOfFields;
	}

}
