/*
 * Caches bitmaps in two tiers: an in-process LRU map bounded by total bitmap bytes, and PNG files
 * in the app's cache directory named by a hex MD5 digest of the key. addBitmapToCache writes to
 * both tiers, but lookups go through getBitmapFromMemCache and getBitmapFromDiskCache separately,
 * so a disk hit is not copied into memory unless the caller does so. The enable flags, the default
 * disk timeout and the memory capacity are static and shared by every instance. The disk tier
 * expires files by their last-modified time, checked when they are read.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.zenmebex.android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.spongycastle.util.encoders.Hex;

public class ImageCache {
    private final static String TAG = ImageCache.class.getSimpleName();

    private static boolean memoryCachingEnabled = true;
    private static boolean diskCachingEnabled = true;
    private static int defaultDiskCacheTimeoutInSeconds = 60 * 60 * 24 * 30; // 30 days
    /**
     * Memory capacity in bytes, 50 MiB = 52,428,800; it is read only when an instance's lruCache
     * is built, so setCacheSize affects only instances created afterwards.
     */
    private static int cacheSize = 1024 * 1024 * 50;

    private final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Weighs each entry by its pixel buffer, so capacity counts bytes, not entries: a
            // 100x100 ARGB_8888 bitmap has 400 row bytes and weighs 400 * 100 = 40,000.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    public static void setMemoryCachingEnabled(boolean enabled) {
        ImageCache.memoryCachingEnabled = enabled;
        Log.v(TAG, "Memory cache " + (enabled? "enabled" : "disabled") + ".");
    }

    public static void setDiskCachingEnabled(boolean enabled) {
        ImageCache.diskCachingEnabled = enabled;
        Log.v(TAG, "Disk cache " + (enabled? "enabled" : "disabled") + ".");
    }

    public static void setDiskCachingDefaultCacheTimeout(int timeoutInSeconds) {
        ImageCache.defaultDiskCacheTimeoutInSeconds = timeoutInSeconds;
        Log.v(TAG, "Disk cache timeout set to " + timeoutInSeconds + " seconds.");
    }

    public static void setCacheSize(int bytes) {
        cacheSize = bytes;
    }

    /**
     * Returns null when memory caching is off or the key is absent; locking on lruCache pairs with
     * addBitmapToMemCache so gets, removes and puts from different threads do not interleave.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        if(memoryCachingEnabled) {
            synchronized (lruCache) {
                Bitmap bitmap = lruCache.get(key);

                if(bitmap != null) {
                    Log.v(TAG, "Retrieved " + key + " from memory cache.");
                    return bitmap;
                }
                else {
                    lruCache.remove(key);
                    Log.v(TAG, "Expiring memory cache for key " + key + ".");
                }
            }
        }
        return null;
    }

    /**
     * A negative timeout selects the static default; an expired file is deleted and null returned,
     * and read or decode failures are logged and also give null.
     */
    public Bitmap getBitmapFromDiskCache(Context context, String key, int diskCacheTimeoutInSeconds) {
        Bitmap bitmap = null;
        if(diskCachingEnabled) {
            File cacheDir = context.getCacheDir();
            InputStream in = null;
            String filename = hashCacheKey(key);

            if(diskCacheTimeoutInSeconds < 0) {
                diskCacheTimeoutInSeconds = defaultDiskCacheTimeoutInSeconds;
            }

            File cacheFile = new File(cacheDir, filename);
            if(cacheFile.exists() && cacheFile.canRead()) {
                long fileTimestamp = cacheFile.lastModified();
                long nowTimestamp = new Date().getTime();
                // The long multiplier avoids int overflow: the 30-day default is 2,592,000 s, and
                // 2,592,000 * 1000 = 2,592,000,000 exceeds Integer.MAX_VALUE.
                long diskCacheTimeoutInMilliseconds = diskCacheTimeoutInSeconds * 1000L;

                // Expired when modification time plus timeout lies before now; with the default, a
                // file written 31 days ago is deleted here.
                if(fileTimestamp + diskCacheTimeoutInMilliseconds < nowTimestamp) {
                    Log.v(TAG, "Expiring disk cache (Timeout: " + diskCacheTimeoutInSeconds + "s) for key " + key);
                    cacheFile.delete();
                }
                else {
                    try {
                        in = new FileInputStream(cacheFile);
                        bitmap = BitmapFactory.decodeStream(in);
                        Log.v(TAG, "Retrieved " + key + " from disk cache (Timeout: " + diskCacheTimeoutInSeconds + "s).");
                    }
                    catch (Exception e) {
                        Log.e(TAG, "Could not retrieve " + key + " from disk cache: " + e.toString());
                    }
                    finally {
                        try {
                            if(in != null) {
                                in.close();
                            }
                        }
                        catch (Exception e) {
                            // Do nothing
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    public void addBitmapToMemCache(String key, Bitmap bitmap) {
        if(memoryCachingEnabled) {
            synchronized (lruCache) {
                lruCache.put(key, bitmap);
            }
        }
    }

    /**
     * Stores in memory first, then overwrites the file for the hashed key; since this write sets
     * lastModified, re-adding a key restarts its disk timeout.
     */
    public void addBitmapToCache(Context context, String key, Bitmap bitmap) {
        // Simple Memory Cache
        addBitmapToMemCache(key, bitmap);

        // Store Disk Cache
        if(diskCachingEnabled) {
            File cacheDir = context.getCacheDir();
            OutputStream out = null;
            String filename = hashCacheKey(key);

            try {
                File cacheFile = new File(cacheDir, filename);
                out = new FileOutputStream(cacheFile.getAbsolutePath());
                // PNG is lossless, so the encoder ignores the quality argument.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            }
            catch(Exception e) {
                Log.e(TAG, "Could not store " + key + " to disk cache: " + e.toString());
            }
            finally {
                try {
                    if(out != null) {
                        out.close();
                    }
                }
                catch (Exception e) {
                    // Do Nothing
                }
            }
        }

    }

    /**
     * Turns any key into a usable file name: 32 hex characters from the MD5 digest, so equal keys
     * share one file; without MD5, each non-alphanumeric character becomes '#', e.g. "a/b.png"
     * gives "a#b#png".
     */
    private String hashCacheKey(String key) {
        String filename;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(key.getBytes());
            byte digest[] = md.digest();
            filename = new String(Hex.encode(digest));
        }
        catch (NoSuchAlgorithmException e) {
            Log.printStackTrace(e);
            filename = key.replaceAll("[^A-Za-z0-9]", "#");
        }
        return filename;
    }
}
