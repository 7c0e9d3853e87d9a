/*
 * Holds a place object: objectType, displayName, link, optional streetAddress and name, and geo as
 * a GeoPolygonBean. Each field has a @SerializedName equal to its own name, so renaming a Java
 * field keeps the JSON binding intact. ActivityBean and ActorBean both use this type for their
 * location values, and getGeo returns the held GeoPolygonBean itself.
 */
package com.syratec.gnipcn.beans.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LocationBean implements Serializable {
	//    { "objectType":"place",  "displayName":"Los Angeles, CA",   "link":"http://api.twitter.com/1/geo/id/8b1b181f93b8c4ee.json",  "geo":  {  "type": "Polygon",	"coordinates": [    [      [-118.52081,33.620251      ],      [-118.15513,33.620251      ],  ... ] ]
	private static final long serialVersionUID = 5293589121889350098L;
	
	@SerializedName("objectType")
	private String objectType      = null;
	@SerializedName("displayName")
	private String displayName    = null;
	@SerializedName("link")
	private String link      = null;
	/**
	 * Typed as GeoPolygonBean, whose coordinates are three arrays deep, as in the sample polygon;
	 * null when the place has no "geo" key.
	 */
	@SerializedName("geo")
	private GeoPolygonBean geo    = null;
	@SerializedName("streetAddress")
	private String streetAddress      = null;
	@SerializedName("name")
	private String name      = null;
	
	public String getObjectType() {
		return objectType;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getLink() {
		return link;
	}
	public GeoPolygonBean getGeo() {
		return geo;
	}
	public String getStreetAddress() {
		return streetAddress;
	}
	public String getName() {
		return name;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setGeo(GeoPolygonBean geo) {
		this.geo = geo;
	}
	public void setStreetAddress(String streetAddress) {
		this.streetAddress = streetAddress;
	}
	public void setName(String name) {
		this.name = name;
	}
}
