/*
 * Holds one rendition of a media item: its width, its height and the resize mode.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

/**
 * One rendition of a media item.
 */
public class SizeBean implements Serializable {
	private static final long serialVersionUID = -7485500404787383959L;

	// {"w":198,"h":340,"resize":"fit"}
	private int w							= -1;
	/**
	 * Both w and h start at -1, so -1 means the key was absent rather than a zero size.
	 */
	private int h							= -1;
	private String resize					= null;

	public int getW() {
		return w;
	}
	public int getH() {
		return h;
	}
	public String getResize() {
		return resize;
	}
	public void setW(int w) {
		this.w = w;
	}
	public void setH(int h) {
		this.h = h;
	}
	public void setResize(String resize) {
		this.resize = resize;
	}
}
