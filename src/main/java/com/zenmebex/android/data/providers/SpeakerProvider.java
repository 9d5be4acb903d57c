/*
 * Serves the speakers table through AbstractProvider, adding only its authority, URI patterns and
 * URI builders for a gathering's speakers or for one speaker.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class SpeakerProvider extends AbstractProvider {

	public static String AUTHORITY = "com.zenmebex.android" + ".SpeakerProvider";

	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/speakers/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/speakers");
	}

	/**
	 * For example, (7, 3) gives …/gatherings/7/speakers/3, which scopes a query to gathering_id 7
	 * and _id 3.
	 */
	public static Uri getContentUri(long gatheringId, long id) {
		return ContentUris.withAppendedId(getContentUri(gatheringId), id);
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	String getPrimaryTableName() {
		return "speakers";
	}
}
