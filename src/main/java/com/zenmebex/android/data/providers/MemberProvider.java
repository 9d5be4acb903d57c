/*
 * Serves the members table through AbstractProvider, adding only its authority, URI patterns and
 * URI builders for a gathering's members or for one member.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class MemberProvider extends AbstractProvider {

	public static String AUTHORITY = "com.zenmebex.android" + ".MemberProvider";

	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/members/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/members");
	}

	public static Uri getContentUri(long gatheringId, long id) {
		return ContentUris.withAppendedId(getContentUri(gatheringId), id);
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	String getPrimaryTableName() {
		return "members";
	}
}
