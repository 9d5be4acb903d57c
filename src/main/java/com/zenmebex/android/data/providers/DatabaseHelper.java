/*
 * Opens the single SQLite file gathering.db at version 1 and creates every table from SCHEMA the
 * first time. getInstance hands all callers one shared helper.
 */
package com.zenmebex.android.data.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database behind all providers. Each table holds the rows of every gathering, told apart
 * by gathering_id.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Run in order by onCreate. Each table's name must equal a provider's getPrimaryTableName, and
     * it needs a gathering_id column because buildSelection and insertRow always use one. An
     * INTEGER PRIMARY KEY _id is SQLite's rowid, so insert's returned id equals _id on those
     * tables.
     */
    static final String[] SCHEMA = {
        "CREATE TABLE posts (_id INTEGER PRIMARY KEY, gathering_id INTEGER, text TEXT, short_text TEXT, created_at TEXT, comment_count INTEGER, author_name TEXT, author_link TEXT, author_photo_url TEXT, recent_comments TEXT)",
        "CREATE TABLE photos (_id INTEGER PRIMARY KEY, gathering_id INTEGER, text TEXT, title TEXT, short_text TEXT, original_image_url TEXT, created_at TEXT, comment_count INTEGER, author_name TEXT, author_link TEXT, author_photo_url TEXT, recent_comments TEXT)",
        "CREATE TABLE social_feed (gathering_id INTEGER, feed_kind TEXT, feed_entity_id INTEGER, entity_id INTEGER, kind TEXT, text TEXT, title TEXT, short_text TEXT, original_image_url TEXT, owner_id INTEGER, owner_type TEXT, created_at TEXT, author_name TEXT, author_link TEXT, author_photo_url TEXT, comments TEXT)",
        "CREATE TABLE site_maps (_id INTEGER PRIMARY KEY, gathering_id INTEGER, name TEXT, map_image_url TEXT, map_image_hash TEXT, center TEXT, zoom_start INTEGER, zoom_levels INTEGER, tile_url_template TEXT)",
        "CREATE TABLE messages (_id INTEGER PRIMARY KEY, gathering_id INTEGER, subject TEXT, time TEXT, body TEXT, author_id INTEGER)",
        "CREATE TABLE tweets (tweet_id TEXT PRIMARY KEY, gathering_id INTEGER, profile_image_url TEXT, author_name TEXT, screen_name TEXT, text TEXT, time TEXT)",
        "CREATE TABLE members (_id INTEGER PRIMARY KEY, gathering_id INTEGER, full_name TEXT, image_url TEXT)",
        "CREATE TABLE attendees (_id INTEGER PRIMARY KEY, gathering_id INTEGER, full_name TEXT, avatar_image_url TEXT, custom_fields TEXT)",
        "CREATE TABLE speakers (_id INTEGER PRIMARY KEY, gathering_id INTEGER, full_name TEXT, photo_url TEXT)",
        "CREATE TABLE videos (_id INTEGER PRIMARY KEY, gathering_id INTEGER, feature_id INTEGER, name TEXT, subhead TEXT, thumbnail_url TEXT, url TEXT)",
    };

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    static DatabaseHelper instance;

    final Context context;

    DatabaseHelper(Context context) {
        // The schema is applied only on first creation; changing SCHEMA needs a higher version
        // here and matching work in onUpgrade, or existing installs keep their old tables.
        super(context, "gathering.db", null, 1);
        this.context = context;
    }

    /**
     * One helper for the application, so every provider writes through the same connection.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        // Keying on the application context keeps the helper from holding a shorter-lived context
        // and makes the identity check below stable across callers.
        Context application = context.getApplicationContext();
        // A new helper is built only when none exists or the application context differs.
        if (instance == null || instance.context != application) {
            instance = new DatabaseHelper(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
