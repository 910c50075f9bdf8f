package com.lanbezo.attractionseekermobile.ImageLoad;

import android.content.Context;

/** Detail screens show one large picture, so it is decoded at full size. */
public class ImageLoaderDetail extends ImageLoader {

	public ImageLoaderDetail(Context context) {
		super(context, 0);
	}
}
