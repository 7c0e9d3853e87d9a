/*
 * Holds the parsed address of a profile location, one string per key of the JSON sample below.
 * Every field starts null, so a key absent from the input reads as null.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * The address of a profile location.
 */
public class AddressBean implements Serializable {
	private static final long serialVersionUID = 8326362293528500450L;

	// {"country":"United States", "countryCode":"US", "locality":"Los Angeles", "region":"California", "subRegion":"Los Angeles County"}
	private String country				= null;
	private String countryCode			= null;
	private String locality				= null;
	/**
	 * region is the wider area and subRegion the one inside it, as California and Los Angeles
	 * County in the sample.
	 */
	private String region					= null;
	private String subRegion				= null;

	public String getCountry() {
		return country;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public String getLocality() {
		return locality;
	}
	public String getRegion() {
		return region;
	}
	public String getSubRegion() {
		return subRegion;
	}
	/**
	 * The setters store the value as given, with no check, so null or empty strings pass through.
	 */
	public void setCountry(String country) {
		this.country = country;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public void setSubRegion(String subRegion) {
		this.subRegion = subRegion;
	}
}
