/*
 * Fetches a gathering's lists from the API into the content providers. A FetchResource binds an
 * activity, its feature type and the gathering active at construction. Its inner Fetch tasks,
 * started as outer.new FetchPosts().execute(), GET a JSON array from apiUrl + "/gatherings/{id}" +
 * path. Each record is converted through the mapping's record class, optionally clearing the
 * target URI first, and then bulk inserted. Any HTTP or parse failure is logged and the task
 * returns null.
 */
package com.zenmebex.android.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zenmebex.android.Activity;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.mappings.IJsonRecord;
import com.zenmebex.android.data.mappings.PhotoMapping;
import com.zenmebex.android.data.mappings.PostMapping;
import com.zenmebex.android.data.mappings.SiteMapMapping;
import com.zenmebex.android.data.mappings.SocialFeedMapping;
import com.zenmebex.android.data.providers.SocialFeedProvider;
import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a gathering's resources from the API off the main thread and stores them through the
 * mapping's content URI. A failed request is logged and changes nothing.
 */
public class FetchResource {
    static final String TAG = FetchResource.class.getSimpleName();
    /**
     * One client shared by every fetch, so connections are pooled; connecting is limited to 10
     * seconds and each read to 30.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    final Activity activity;
    final String featureType;
    final Gathering gathering;

    public FetchResource(Activity activity, String featureType) {
        this.activity = activity;
        this.featureType = featureType;
        // Captured once, so a running fetch keeps its gathering even if the active one changes.
        this.gathering = activity.getActiveGathering();
    }

    /**
     * The activity's feature_kind extra, else its own feature (a profile's kind).
     */
    String getFeatureKind() {
        // For example, a feed screen started with feature_kind "attendees" gives "attendees"; a
        // speaker profile without the extra gives its own "speakers".
        String featureKind = activity.getIntent().getStringExtra("feature_kind");
        return featureKind != null ? featureKind : featureType;
    }

    String getGatheringUrl() {
        // For example, gathering 42 gives apiUrl + "/gatherings/42", and the "/posts" path is
        // appended to that.
        return activity.getGDApplication().getAppConfiguration().getApiUrl() + "/gatherings/" + gathering.getId();
    }

    /**
     * GETs a JSON array from the path under the gathering's URL and inserts its records; with
     * replace, the rows under the mapping's URI are deleted first.
     */
    class Fetch extends AsyncTask<Void, Void, Integer> {
        final String path;
        final IMapping mapping;
        /**
         * True only for FetchSocialFeed, whose rows are replaced rather than added to.
         */
        final boolean replace;

        Fetch(String path, IMapping mapping, boolean replace) {
            this.path = path;
            this.mapping = mapping;
            this.replace = replace;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Request request = new Request.Builder().url(getGatheringUrl() + path).build();
            // try-with-resources closes the response on every path, including the early return.
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Log.e(TAG, "GET " + request.url() + ": " + response.code());
                    // A non-2xx status stores nothing and returns null.
                    return null;
                }
                // The body must be a JSON array; any other shape throws a JsonSyntaxException, a
                // RuntimeException caught below.
                JsonArray records = ResourceDependency.GSON.fromJson(response.body().charStream(), JsonArray.class);
                Class<? extends IJsonRecord> recordClass = mapping.getRecordClass();
                ContentValues[] rows = new ContentValues[records.size()];
                for (int i = 0; i < rows.length; i++) {
                    JsonElement record = records.get(i);
                    // Each element is parsed into the mapping's record class and turned into row
                    // values using the app resources and the gathering.
                    rows[i] = ResourceDependency.GSON.fromJson(record, recordClass).toContentValues(activity.getResources(), gathering);
                }
                Uri contentUri = mapping.getContentUri(recordClass, gathering);
                ContentResolver resolver = activity.getContentResolver();
                if (replace) {
                    // Deleting first makes the stored rows match the response; without replace,
                    // the records are added to what is already stored.
                    resolver.delete(contentUri, null, null);
                }
                // Returns the number of rows the provider reports as inserted.
                return resolver.bulkInsert(contentUri, rows);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "GET " + request.url() + " failed: " + e);
                return null;
            }
        }
    }

    /**
     * The fetch classes are inner, not static, so they need a FetchResource instance for the URL,
     * activity and gathering.
     */
    public class FetchPosts extends Fetch {
        public FetchPosts() {
            super("/posts", new PostMapping(), false);
        }
    }

    public class FetchPhotos extends Fetch {
        public FetchPhotos() {
            super("/photos", new PhotoMapping(), false);
        }
    }

    public class FetchSiteMaps extends Fetch {
        public FetchSiteMaps() {
            super("/site_maps", new SiteMapMapping(), false);
        }
    }

    /**
     * The feed of the member, attendee or speaker of the kind above; it replaces that feed's
     * stored rows.
     */
    public class FetchSocialFeed extends Fetch {
        public FetchSocialFeed(long entityId) {
            // For example, kind "speakers" and entity 9 fetch "/speakers/9/social_feed" into that
            // feed's URI, deleting its old rows first.
            super("/" + getFeatureKind() + "/" + entityId + "/social_feed",
                    new SocialFeedMapping(SocialFeedProvider.getContentUri(gathering.getId(), getFeatureKind(), entityId)), true);
        }
    }
}
