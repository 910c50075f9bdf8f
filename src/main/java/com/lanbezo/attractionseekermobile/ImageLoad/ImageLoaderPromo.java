/*
 * Promo images share the 800 size, so they share cache entries with Discover.
 */
package com.lanbezo.attractionseekermobile.ImageLoad;

import android.content.Context;

public class ImageLoaderPromo extends ImageLoader {

	public ImageLoaderPromo(Context context) {
		super(context, 800);
	}
}
