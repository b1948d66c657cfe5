package com.garsato.AdWhirl.obj;

import android.graphics.drawable.Drawable;

/**
 * Holds the data of a custom ad: type, image, links and description.
 */
public class Custom {
	/**
	 * Plain public fields. Unset ones keep Java defaults, null or 0.
	 */
	public int type;
	public Drawable image;
	public String link;
	public String imageLink;
	public String imageLink480x75;
	public String description;
}
