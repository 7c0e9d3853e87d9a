/*
 * Holds one entry of the profile locations array: objectType, a geo point as GeoPointBean, an
 * AddressBean and a displayName. Fields bind by exact key name and stay null when absent.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class ProfileLocationBean implements Serializable {
	//  { "objectType":"place",  "geo":  {     "type": "Polygon",
	// 	"coordinates": [ [  [-118.52081,33.620251      ],      [-118.15513,33.620251      ],  ... ] ] }, 	 
	private static final long serialVersionUID = 4402893531823008640L;
	
	//   "address":{  "country":"United States",  "countryCode":"US",  "locality":"Los Angeles",
	//   "region":"California",  "subRegion":"Los Angeles County"},  "displayName":"Los Angeles, California, United States"
	private String objectType   		= null;
	private GeoPointBean geo 			= null;
	/**
	 * Nested address object whose sample keys are country, countryCode, locality, region and
	 * subRegion; getAddress returns this instance itself.
	 */
	private AddressBean address 		= null;
	private String displayName  		= null;
	
	public String getObjectType() {
		return objectType;
	}
	public GeoPointBean getGeo() {
		return geo;
	}
	public AddressBean getAddress() {
		return address;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public void setGeo(GeoPointBean geo) {
		this.geo = geo;
	}
	public void setAddress(AddressBean address) {
		this.address = address;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
}
