/*
 * Serves the messages table through AbstractProvider, adding its authority, URI patterns and
 * builders for the whole list, one message, or a row-limited list.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class MessageProvider extends AbstractProvider {

	public static String AUTHORITY = "com.zenmebex.android" + ".MessageProvider";

	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// # matches digits only, so gatherings/7/messages/12 gives code 2 and a non-numeric id
		// matches nothing.
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/messages/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/messages");
	}

	public static Uri getContentUri(long gatheringId, long id) {
		return ContentUris.withAppendedId(getContentUri(gatheringId), id);
	}

	/**
	 * A query of this URI returns at most limit rows.
	 */
	public static Uri getContentUri(long gatheringId, int limit) {
		// For example, (7, 5) gives …/gatherings/7/messages?limit=5, and query passes 5 as LIMIT.
		// An int second argument picks this overload over the row-id one, so a row id must be
		// passed as a long.
		return getContentUri(gatheringId).buildUpon().appendQueryParameter("limit", String.valueOf(limit)).build();
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	String getPrimaryTableName() {
		return "messages";
	}
}
