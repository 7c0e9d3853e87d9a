/*
 * Groups the four renditions of a media item, small, medium, large and thumb, each a SizeBean
 * bound by its key name. A rendition missing from the message leaves its field null, so callers
 * check each one before reading its dimensions. Getters return the held SizeBean instances.
 */
package com.syratec.gnipcn.beans.activity;

import java.io.Serializable;

public class SizesBean implements Serializable {
	private static final long serialVersionUID = 5865806338845101078L;
	// {"small":{"w":198,"h":340,"resize":"fit"}, 
	//	"medium":{"w":405,"h":695,"resize":"fit"}, 
	//	"large":{"w":405,"h":695,"resize":"fit"}, 
	//	"thumb":{"w":150,"h":150,"resize":"crop"}}
	private SizeBean small						= null;
	private SizeBean medium						= null;
	private SizeBean large						= null;
	private SizeBean thumb						= null;
	
	public SizeBean getSmall() {
		return small;
	}
	public SizeBean getMedium() {
		return medium;
	}
	public SizeBean getLarge() {
		return large;
	}
	public SizeBean getThumb() {
		return thumb;
	}
	public void setSmall(SizeBean small) {
		this.small = small;
	}
	public void setMedium(SizeBean medium) {
		this.medium = medium;
	}
	public void setLarge(SizeBean large) {
		this.large = large;
	}
	public void setThumb(SizeBean thumb) {
		this.thumb = thumb;
	}
}
