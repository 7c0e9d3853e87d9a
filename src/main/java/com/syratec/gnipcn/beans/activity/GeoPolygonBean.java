/*
 * Holds a polygon shape as a type string and coordinates nested as rings of points, each point a
 * pair of boxed Floats; in the sample ring, coordinates[0][2] is the point [-122.3, 37.7].
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class GeoPolygonBean implements Serializable {
	private static final long serialVersionUID = 4370409696568841894L;
	
	// ,"geo":{ "type":"Polygon",
	private String type = null;
	// "coordinates":[ [[-122.4,37.8],[-122.4,37.7],[-122.3,37.7],[-122.3,37.8]] ]
	private Float[][][] coordinates  = null;
	
	public String getType() {
		return type;
	}
	public Float[][][] getCoordinates() {
		return coordinates;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setCoordinates(Float[][][] coordinates) {
		this.coordinates = coordinates;
	}	
}
