/*
 * Fetches map images over HTTP through one OkHttp client per instance, with 10 s connect and 30 s
 * read timeouts and a 40 MiB response cache in a "maps" folder under the app cache directory.
 * fetch only enqueues the request; the callback runs later on an OkHttp worker thread.
 */
package com.zenmebex.android.widget;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MapImageLoader {

    private OkHttpClient client;

    public MapImageLoader(Context context) {
        File cacheFile = new File(context.getCacheDir(), "maps");
        int cacheSize = 40 * 1024 * 1024; // 40 MiB
        Cache cache = new Cache(cacheFile, cacheSize);

        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .cache(cache)
                .build();
    }

    public void fetch(String url, Callback callback) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(callback);
    }
}
