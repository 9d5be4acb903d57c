/*
 * Serves the tweets table through AbstractProvider and offers only a list URI builder. That
 * table's primary key is the text column tweet_id rather than _id.
 */
package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class TweetProvider extends AbstractProvider {

	public static String AUTHORITY = "com.zenmebex.android" + ".TweetProvider";

	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Code 1 is the list that getContentUri builds.
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tweets", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/tweets/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/tweets");
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	String getPrimaryTableName() {
		return "tweets";
	}
}
