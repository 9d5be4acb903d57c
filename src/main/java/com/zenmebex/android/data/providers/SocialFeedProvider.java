package com.zenmebex.android.data.providers;

import android.content.UriMatcher;
import android.net.Uri;

public class SocialFeedProvider extends AbstractProvider {

	public static String AUTHORITY = "com.zenmebex.android" + ".SocialFeedProvider";

	public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_feed", 1);
		URI_MATCHER.addURI(AUTHORITY, "gatherings/#/social_feed/#", 2);
	}

	/**
	 * The path's third segment must equal the table name, since getListUri rebuilds URIs from
	 * segments.
	 */
	public static Uri getContentUri(long gatheringId) {
		return Uri.parse("content://" + AUTHORITY + "/gatherings/" + gatheringId + "/social_feed");
	}

	/**
	 * The feed of one member, attendee or speaker: kind is the feature kind ("members",
	 * "attendees" or "speakers") and entityId that person's id.
	 */
	public static Uri getContentUri(long gatheringId, String kind, long entityId) {
		// Both parameters become equality filters on the feed_kind and feed_entity_id columns, and
		// are written into rows inserted through this URI.
		return getContentUri(gatheringId).buildUpon()
				.appendQueryParameter("feed_kind", kind)
				.appendQueryParameter("feed_entity_id", String.valueOf(entityId)).build();
	}

	@Override
	UriMatcher getUriMatcher() {
		return URI_MATCHER;
	}

	@Override
	String getPrimaryTableName() {
		return "social_feed";
	}
}
