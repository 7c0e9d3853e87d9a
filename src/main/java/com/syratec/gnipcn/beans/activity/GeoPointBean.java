/*
 * Holds a geo point parsed from JSON: a type string and a coordinates array, which holds latitude
 * first and longitude second as in the sample.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * A point given as [latitude, longitude].
 */
public class GeoPointBean implements Serializable {
	private static final long serialVersionUID = -8544112207565578183L;

	// { "type":"Point", "coordinates":[40.4,-3.7] }
	private String type					= null;
	/**
	 * A boxed Float array, so a single entry may be null; the whole array is null when the key is
	 * absent.
	 */
	private Float[] coordinates			= null;

	public String getType() {
		return type;
	}
	public Float[] getCoordinates() {
		return coordinates;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCoordinates(Float[] coordinates) {
		this.coordinates = coordinates;
	}
}
