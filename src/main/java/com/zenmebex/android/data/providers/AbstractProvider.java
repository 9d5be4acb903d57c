/*
 * Gives every table one implementation of query, insert, bulkInsert, update and delete. Each call
 * turns the URI into a WHERE clause or into extra column values. It then runs on the shared
 * DatabaseHelper database and notifies observers of the gathering's list URI. Subclasses supply
 * only the UriMatcher and the table name.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A table's rows by URI: code 1 is a gathering's rows ("gatherings/#/table"), code 2 one row of it
 * by _id ("gatherings/#/table/#"). The URI's query parameters other than "limit" scope the rows
 * to those columns' values, and are written into inserted rows; "limit" caps a query.
 * Projections and sort orders are passed to SQLite as given.
 */
public abstract class AbstractProvider extends ContentProvider {

    /**
     * It must map the list path to code 1 and the single-row path to code 2; match rejects every
     * other code.
     */
    abstract UriMatcher getUriMatcher();

    abstract String getPrimaryTableName();

    @Override
    public boolean onCreate() {
        return true;
    }

    SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    /**
     * The gathering's rows, without the row id or query, is what observers are told of.
     */
    Uri getListUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return uri.buildUpon().path(null).query(null)
                .appendPath(segments.get(0)).appendPath(segments.get(1)).appendPath(segments.get(2)).build();
    }

    int match(Uri uri) {
        int match = getUriMatcher().match(uri);
        // Any other code, including no match, throws here, before any SQL is built.
        if (match != 1 && match != 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    String buildSelection(Uri uri, String selection, List<String> args) {
        int match = match(uri);
        // Every clause starts with the gathering scope and joins the rest with AND, so arguments
        // must be added in the same order as their placeholders.
        StringBuilder where = new StringBuilder("gathering_id = ?");
        args.add(uri.getPathSegments().get(1));
        if (match == 2) {
            where.append(" AND _id = ?");
            args.add(uri.getLastPathSegment());
        }
        // For example, /gatherings/7/social_feed?feed_kind=members&feed_entity_id=3 gives
        // "gathering_id = ? AND feed_kind = ? AND feed_entity_id = ?" with arguments 7, members
        // and 3.
        for (String column : uri.getQueryParameterNames()) {
            if (!column.equals("limit")) {
                where.append(" AND ").append(column).append(" = ?");
                args.add(uri.getQueryParameter(column));
            }
        }
        // The caller's selection is wrapped in parentheses, so an OR inside it cannot widen the
        // match past the scoping terms.
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
        }
        return where.toString();
    }

    /**
     * The scoping arguments come first and the caller's follow, matching the placeholder order
     * from buildSelection; null caller arguments add nothing.
     */
    static String[] withArgs(List<String> args, String[] selectionArgs) {
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = buildSelection(uri, selection, args);
        // With no limit parameter the value is null, which SQLiteDatabase.query takes as no LIMIT.
        Cursor cursor = getDatabase().query(getPrimaryTableName(), projection, where, withArgs(args, selectionArgs),
                null, null, sortOrder, uri.getQueryParameter("limit"));
        // Watching the list URI lets the cursor refresh on any insert, update or delete in the
        // gathering's table.
        cursor.setNotificationUri(getContext().getContentResolver(), getListUri(uri));
        return cursor;
    }

    long insertRow(SQLiteDatabase db, Uri uri, ContentValues values) {
        // This call only rejects unknown URIs; an id in a single-row URI is not used, so the row
        // keeps whatever _id its values hold.
        match(uri);
        // The caller's values are copied, so adding the scoping columns leaves their object
        // unchanged.
        ContentValues row = new ContentValues(values);
        // These are put after the caller's values, so they override any gathering_id or parameter
        // column passed in.
        row.put("gathering_id", Long.parseLong(uri.getPathSegments().get(1)));
        for (String column : uri.getQueryParameterNames()) {
            if (!column.equals("limit")) {
                row.put(column, uri.getQueryParameter(column));
            }
        }
        // CONFLICT_REPLACE removes a row with the same primary key and inserts the new one, so
        // storing a record again overwrites it; the call returns -1 on failure.
        return db.insertWithOnConflict(getPrimaryTableName(), null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = insertRow(getDatabase(), uri, values);
        getContext().getContentResolver().notifyChange(getListUri(uri), null);
        return ContentUris.withAppendedId(getListUri(uri), rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabase();
        // One transaction makes the batch all-or-nothing: if any insert throws, endTransaction
        // runs without the success mark and rolls back.
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                insertRow(db, uri, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Sent once for the whole batch, after the commit.
        getContext().getContentResolver().notifyChange(getListUri(uri), null);
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = buildSelection(uri, selection, args);
        int count = getDatabase().update(getPrimaryTableName(), values, where, withArgs(args, selectionArgs));
        getContext().getContentResolver().notifyChange(getListUri(uri), null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = buildSelection(uri, selection, args);
        int count = getDatabase().delete(getPrimaryTableName(), where, withArgs(args, selectionArgs));
        getContext().getContentResolver().notifyChange(getListUri(uri), null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
