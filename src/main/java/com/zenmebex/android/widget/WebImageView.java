/*
 * setImageURL first checks a memory cache shared by all instances and shows a hit at once. On a
 * miss it runs a disk lookup, and then if needed a download, on AsyncTask's thread pool. It stores
 * what it finds in the caches and posts the bitmap back to the main thread, where the url field
 * decides whether the bitmap is still wanted.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenmebex.android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * An image view that shows the image at a URL: from memory, else from the disk cache, else
 * downloaded off the main thread. The placeholder shows meanwhile.
 */
public class WebImageView extends ImageView {
    /**
     * Static, so every WebImageView shares one cache, and a bitmap loaded for one view serves any
     * other view set to the same URL.
     */
    static final ImageCache IMAGE_CACHE = new ImageCache();

    String url;

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURL(String url) {
        setImageURL(url, null);
    }

    public void setImageURL(String url, Drawable placeholderDrawable) {
        setImageURL(url, placeholderDrawable, -1);
    }

    /**
     * A negative timeout keeps the disk cache's default. Only the last URL set is shown, so a
     * recycled row never shows an earlier row's image.
     */
    public void setImageURL(final String url, Drawable placeholderDrawable, final int diskCacheTimeoutInSeconds) {
        this.url = url;
        Bitmap bitmap = IMAGE_CACHE.getBitmapFromMemCache(url);
        if (bitmap != null) {
            onImageLoadFinished(bitmap);
            return;
        }
        if (placeholderDrawable != null) {
            setImageDrawable(placeholderDrawable);
        }
        final Context context = getContext().getApplicationContext();
        // The result is posted through a handler on the main looper, since the view may only be
        // changed on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = IMAGE_CACHE.getBitmapFromDiskCache(context, url, diskCacheTimeoutInSeconds);
                if (bitmap != null) {
                    // A disk hit is put back in memory only, while a fresh download goes into both
                    // caches through addBitmapToCache.
                    IMAGE_CACHE.addBitmapToMemCache(url, bitmap);
                } else {
                    bitmap = download(url);
                    if (bitmap != null) {
                        IMAGE_CACHE.addBitmapToCache(context, url, bitmap);
                    }
                }
                final Bitmap loaded = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result changes nothing, so after a failed download the
                        // placeholder, or whatever was shown before, stays.
                        if (loaded != null && url.equals(WebImageView.this.url)) {
                            onImageLoadFinished(loaded);
                        }
                    }
                });
            }
        });
    }

    static Bitmap download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("WebImageView", "Could not load " + url + ": " + e);
            return null;
        }
    }

    /**
     * Public and overridable. It runs on the thread that called setImageURL for a memory hit, and
     * on the main thread for a loaded result.
     */
    public void onImageLoadFinished(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
