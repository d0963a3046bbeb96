/*
 * Gives views their pictures without blocking. loadDrawable answers at once from a shared
 * in-memory map keyed by URL or path; on a miss it queues the load on a pool of three threads. The
 * worker fetches through loadImage, stores the bitmap in the map and posts the callback to the
 * main looper. The map and the pool are static, so every instance, including the one from
 * getInstance, shares the same cache.
 */
package com.belnetix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.belnetix.resourceplatform.common.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (http URLs or local files) off the main thread and keeps them in memory.
 * loadDrawable returns a cached picture at once, or null; a picture that has to be fetched is
 * handed to the callback later, on the main thread.
 */
public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";
    private static final int TIMEOUT = 10000;
    private static AsyncImageLoader instance;
    /**
     * Every access synchronizes on the map itself, because pool threads write to it while the main
     * thread reads. No code here removes entries.
     */
    private static final HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader() {
    }

    public static synchronized AsyncImageLoader getInstance() {
        if (instance == null)
            instance = new AsyncImageLoader();
        return instance;
    }

    public Drawable loadDrawable(final Context context, final String imageUrl, final ImageCallback imageCallback) {
        // A null or empty key returns null and never calls the callback, so the caller keeps its
        // placeholder.
        if (imageUrl == null || imageUrl.isEmpty())
            return null;
        synchronized (imageCache) {
            // A new drawable each time: one drawable shared by several views misdraws.
            Bitmap cached = imageCache.get(imageUrl);
            if (cached != null)
                return new BitmapDrawable(context == null ? null : context.getResources(), cached);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadImage(imageUrl);
                // A failed load leaves no cache entry and makes no callback, so the next call for
                // the same URL tries again.
                if (bitmap == null)
                    return;
                synchronized (imageCache) {
                    imageCache.put(imageUrl, bitmap);
                }
                final Drawable drawable = new BitmapDrawable(context == null ? null : context.getResources(), bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageCallback != null)
                            imageCallback.imageLoaded(drawable, imageUrl);
                    }
                });
            }
        });
        // null tells the caller that the picture, if it loads, will arrive later through the
        // callback.
        return null;
    }

    private static Bitmap loadImage(String imageUrl) {
        try {
            Bitmap bitmap;
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                try {
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    InputStream in = conn.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    conn.disconnect();
                }
            } else {
                bitmap = BitmapFactory.decodeFile(imageUrl);
            }
            return bitmap;
        } catch (Exception e) {
            LogHelper.e(TAG, "load " + imageUrl + " failed: " + e);
            return null;
        }
    }

    public interface ImageCallback {
        void imageLoaded(Drawable imageDrawable, String imageUrl);
    }
}
