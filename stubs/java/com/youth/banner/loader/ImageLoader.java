/*
 * Stand-in for com.youth.banner.loader.ImageLoader of the 1.4-style "banner" library
 * (youth5201314), whose served versions have another API. Only what the app uses.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one banner image (whatever object the app gave to Banner.setImages) into its ImageView.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
