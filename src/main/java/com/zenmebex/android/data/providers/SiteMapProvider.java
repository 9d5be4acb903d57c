/*
 * Routes content URIs for one gathering's site maps to the "site_maps" table through the
 * AbstractProvider base, and its static helpers build the same URIs that URI_MATCHER recognises.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;

public class SiteMapProvider extends AbstractProvider {

	public static String AUTHORITY = "com.AOA.gd.optometrymeeting2017" + ".SiteMapProvider";

	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// Code 1 matches a gathering's whole collection and code 2 a single row, so
		// getContentUri(7, 3) yields .../gatherings/7/site_maps/3, which matches code 2.
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/site_maps", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/site_maps/#", 2);
	}

	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/site_maps");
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
		return "site_maps";
	}
}
