/*
 * Images are halved only while their longest side stays at least 800 pixels.
 */
package com.lanbezo.attractionseekermobile.ImageLoad;

import android.content.Context;

public class ImageLoaderDiscover extends ImageLoader {

	public ImageLoaderDiscover(Context context) {
		super(context, 800);
	}
}
