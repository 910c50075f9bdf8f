/*
 * Images are halved only while their longest side stays at least 150 pixels.
 */
package com.lanbezo.attractionseekermobile.ImageLoad;

import android.content.Context;

public class ImageLoaderSquare extends ImageLoader {

	public ImageLoaderSquare(Context context) {
		super(context, 150);
	}
}
