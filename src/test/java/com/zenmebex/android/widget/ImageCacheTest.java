/*
 * Checks that ImageCache writes a bitmap into the app's cache directory. A new instance, whose
 * memory cache is empty, must serve the file only while it is younger than the given maximum age
 * in seconds, and delete it once it is older.
 */
package com.zenmebex.android.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Test
    public void servesADiskCopyUntilItExpiresThenDeletesIt() {
        Context context = RuntimeEnvironment.getApplication();
        new ImageCache().addBitmapToCache(context, "http://127.0.0.1/a.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File[] files = context.getCacheDir().listFiles();
        // Backdating the file by 120 s keeps it within a 3600 s limit but past a 60 s one. The
        // last null shows that the expired read removed the file.
        files[0].setLastModified(System.currentTimeMillis() - 120 * 1000);

        ImageCache fresh = new ImageCache();
        assertNull(fresh.getBitmapFromMemCache("http://127.0.0.1/a.png"));
        assertNotNull(fresh.getBitmapFromDiskCache(context, "http://127.0.0.1/a.png", 3600));
        assertNull(fresh.getBitmapFromDiskCache(context, "http://127.0.0.1/a.png", 60));
        assertNull(fresh.getBitmapFromDiskCache(context, "http://127.0.0.1/a.png", 3600));
    }
}
