/*
 * Stand-in for com.youth.banner.listener.OnBannerListener of the 1.4-style "banner" library
 * (youth5201314), whose served versions have another API. Only what the app uses.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position counts the images from 0. */
    void OnBannerClick(int position);
}
