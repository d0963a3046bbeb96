/*
 * Stand-in for com.youth.banner.Transformer of the 1.4-style "banner" library (youth5201314),
 * whose served versions have another API. Only the page animations the app uses.
 */
package com.youth.banner;

import android.support.v4.view.ViewPager.PageTransformer;

import com.youth.banner.transformer.DepthPageTransformer;

public class Transformer {
    public static Class<? extends PageTransformer> DepthPage = DepthPageTransformer.class;
}
