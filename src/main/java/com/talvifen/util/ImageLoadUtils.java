package com.talvifen.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** Loads an image URI (http://, drawable://...) into an ImageView through the app's image loader. */
public enum ImageLoadUtils {
	INSTANCE;

	public void loadImageView(ImageView view, String uri) {
		ImageLoader.getInstance().displayImage(uri, view);
	}
}
