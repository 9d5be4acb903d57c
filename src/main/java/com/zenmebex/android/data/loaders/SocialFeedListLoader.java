/*
 * Shows a gathering's social feed as a list in which each row becomes a post item, a photo item or
 * a read-more item. prepareQuery asks for the newest 11 feed rows. The adapter built in
 * createAdapter binds every row by hand in bindView instead of through column-to-view mappings.
 * Each bind first picks which item view to show, then fills both the post and the photo views from
 * the same columns. It also collects a text colour role per view id and applies all roles at once
 * through the gathering's design colours.
 */
package com.zenmebex.android.data.loaders;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticListView;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocialFeedListLoader extends SimpleCursorAdapterLoader {

    /**
     * The 1-based position of the row being bound.
     */
    int cursorPosition;
    /**
     * Source of the design colour map read on every bind; it must be non-null, since bindView
     * calls getDesign() on it without a check.
     */
    Gathering gathering;

    public SocialFeedListLoader(Context context, Gathering gathering, Uri socialFeedUri)
    {
        super(context, R.layout.social_list_item, socialFeedUri);
        this.gathering = gathering;
    }

    @Override
    protected SimpleCursorAdapter.ViewBinder createViewBinder()
    {
        // No view binder is needed, because the adapter from createAdapter maps no columns and
        // does all binding in its own bindView.
        return null;
    }

    protected SimpleCursorAdapter createAdapter(Context context, int resId)
    {
        // Empty mappings leave the base adapter nothing to bind automatically; every view is set
        // in bindView below.
        String[] uiBindFrom = {};
        int[] uiBindTo = {};

        // The adapter starts with no cursor and is given one later; flags 0 ask for neither
        // automatic requery nor a content observer.
        return new StaticListView.SimpleCursorAdapter(context, resId, null, uiBindFrom, uiBindTo, 0) {

            @Override
            public void bindView(View view, Context context, Cursor cursor)
            {

                // Each row layout holds all three item views, and one of them is made visible for
                // read-more, post and photo rows; a row of any other kind leaves these
                // visibilities unchanged.
                View postItemView  = view.findViewById(R.id.post_item);
                View photoItemView  = view.findViewById(R.id.photo_item);
                View readMoreView  = view.findViewById(R.id.read_more);

                // Taken from the cursor, so a rebuild of the rows counts from 1 again; with the
                // query limit of 11, the eleventh row is the one past ten.
                cursorPosition = cursor.getPosition() + 1;

                // Past the tenth item, show the read-more item instead of a post or photo
                if (cursor.getCount() > 10 && cursorPosition > 10) {
                    // Example: a cursor of 11 rows binds position 10 as cursorPosition 11, so only
                    // that last row becomes read-more, while a cursor of exactly 10 rows never
                    // does because getCount() > 10 fails. The content below is still bound into
                    // the hidden post and photo views.
                    readMoreView.setVisibility(View.VISIBLE);
                    photoItemView.setVisibility(View.GONE);
                    postItemView.setVisibility(View.GONE);
                }

                else if (cursor.getString(cursor.getColumnIndex("kind")).equals("post")) {
                    postItemView.setVisibility(View.VISIBLE);
                    photoItemView.setVisibility(View.GONE);
                    readMoreView.setVisibility(View.GONE);

                } else if (cursor.getString(cursor.getColumnIndex("kind")).equals("photo")) {
                    photoItemView.setVisibility(View.VISIBLE);
                    postItemView.setVisibility(View.GONE);
                    readMoreView.setVisibility(View.GONE);
                }

                // Maps view id to text colour role. The sections below fill it, and one call at
                // the end applies it, so a new coloured view must be added before that call.
                Map<Integer, TextColor> textColors = new HashMap<Integer, TextColor>();
                ColorMap colorMap = gathering.getDesign().getColors();

                // ********************************** ALL CONTENT **********************************
                String title = cursor.getString(cursor.getColumnIndex("title"));
                // Both item views are filled from the same columns on every row, whichever one is
                // visible.
                String postAuthor = cursor.getString(cursor.getColumnIndex("author_name"));
                TextView postAuthorName = (TextView) view.findViewById(R.id.post_author_name);
                TextView photoAuthorName = (TextView) view.findViewById(R.id.photo_author_name);

                // ********************************** AUTHOR NAME **********************************
                postAuthorName.setText(postAuthor);
                // The photo item shows the title when there is one and falls back to the author
                // name; the post item always shows the author name.
                if (title != null) {
                    photoAuthorName.setText(title);
                } else {
                    photoAuthorName.setText(postAuthor);
                }

                // Names are coloured as actions when the author has a link and as secondary text
                // otherwise.
                if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
                    textColors.put(R.id.post_author_name, TextColor.ACTION);
                    textColors.put(R.id.photo_author_name, TextColor.ACTION);
                } else {
                    textColors.put(R.id.post_author_name, TextColor.SECONDARY);
                    textColors.put(R.id.photo_author_name, TextColor.SECONDARY);
                }

                // ********************************** AUTHOR PHOTO *********************************
                String postAuthorPhotoUrl = cursor.getString(cursor.getColumnIndex("author_photo_url"));
                WebImageView postAuthorPhoto = (WebImageView) view.findViewById(R.id.post_author_photo);
                WebImageView photoAuthorPhoto = (WebImageView) view.findViewById(R.id.photo_author_photo);
                WebImageView photoAuthorPlaceholder = (WebImageView) view.findViewById(R.id.photo_author_placeholder);

                // mutate() gives this drawable its own state, so the secondary-colour filter
                // tinting it does not carry over to other uses of the same resource; a fresh one
                // is built on every bind.
                Drawable postAuthorPhotoPlaceholder = ApiCompatability.getDrawable(context, R.drawable.icon_avatar_placeholder, null).mutate();
                postAuthorPhotoPlaceholder.setColorFilter(colorMap.getColor(TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);
                // The tinted placeholder goes along with the URL when there is one; with no URL it
                // is set as the image directly.
                if (postAuthorPhotoUrl != null) {
                    postAuthorPhoto.setImageURL(postAuthorPhotoUrl, postAuthorPhotoPlaceholder);
                } else {
                    postAuthorPhoto.setImageDrawable(postAuthorPhotoPlaceholder);
                }

                // If there is an author photo and no title, show the avatar in the photo item
                if (postAuthorPhotoUrl != null && title == null) {
                    photoAuthorPlaceholder.setVisibility(View.VISIBLE);
                    photoAuthorPhoto.setImageURL(postAuthorPhotoUrl);
                    photoAuthorPhoto.setVisibility(View.VISIBLE);
                } else {
                    // A row with a title, or without a photo URL, shows no avatar in the photo
                    // item.
                    photoAuthorPlaceholder.setVisibility(View.GONE);
                    photoAuthorPhoto.setVisibility(View.GONE);
                }

                // ********************************** CREATED AT ***********************************
                TextView postCreatedAt = (TextView)view.findViewById(R.id.post_created_at);
                TextView photoCreatedAt = (TextView)view.findViewById(R.id.photo_created_at);

                String created_at = cursor.getString(cursor.getColumnIndex("created_at"));
                // The server-format timestamp becomes milliseconds and then relative text, one
                // string shared by both items.
                long createdAt = DateFormats.getDateInMillis(created_at, DateFormats.getServerFormat());
                String timeAgo = DateFormats.getTimeAgo(createdAt);
                postCreatedAt.setText(timeAgo);
                photoCreatedAt.setText(timeAgo);

                textColors.put(R.id.post_created_at, TextColor.TERTIARY);
                textColors.put(R.id.photo_created_at, TextColor.TERTIARY);

                // ********************************** PHOTO **********************************
                WebImageView photoImage = (WebImageView) view.findViewById(R.id.photo_image);

                // Hiding the image when the column is null keeps an earlier row's image from
                // showing on a reused view.
                String originalImageUrl = cursor.getString(cursor.getColumnIndex("original_image_url"));
                if (originalImageUrl != null) {
                    photoImage.setImageURL(originalImageUrl);
                    photoImage.setVisibility(View.VISIBLE);
                } else {
                    photoImage.setVisibility(View.GONE);
                }


                // ********************************** SHORT TEXT ***********************************
                TextView photoText = (TextView) view.findViewById(R.id.photo_text);
                TextView postText = (TextView) view.findViewById(R.id.post_text);
                // Short text is shown in both items or hidden in both; an empty string is still
                // shown, unlike the comments below.
                String shortText = cursor.getString(cursor.getColumnIndex("short_text"));
                if (shortText != null) {
                    postText.setText(shortText);
                    photoText.setText(shortText);
                    postText.setVisibility(View.VISIBLE);
                    photoText.setVisibility(View.VISIBLE);
                } else {
                    postText.setVisibility(View.GONE);
                    photoText.setVisibility(View.GONE);
                }


                // ******************************* RECENT COMMENTS *********************************
                TextView postCommentsView = (TextView) view.findViewById(R.id.post_comments);
                TextView photoCommentsView = (TextView) view.findViewById(R.id.photo_comments);
                // This column has the name that SocialFeedMapping fills with its |-separated
                // comment string; null and empty strings both hide the comment views.
                String comments = cursor.getString(cursor.getColumnIndex("comments"));

                if (comments != null && !comments.isEmpty()) {
                    // One SpannableString, built from the joined string with the design colours,
                    // is shared by both views.
                    SpannableString spannableComments = new Strings().buildSpannableComments(comments, 0, colorMap);
                    postCommentsView.setText(spannableComments, TextView.BufferType.SPANNABLE);
                    photoCommentsView.setText(spannableComments, TextView.BufferType.SPANNABLE);
                    postCommentsView.setVisibility(View.VISIBLE);
                    photoCommentsView.setVisibility(View.VISIBLE);
                } else {
                    postCommentsView.setVisibility(View.GONE);
                    photoCommentsView.setVisibility(View.GONE);
                }

                // Runs last so that every role placed in textColors above is applied; it reads the
                // colour map from the gathering again.
                UI.setTextColors(gathering.getDesign().getColors(), view, textColors);
            }
        };
    }

    @Override
    protected void prepareQuery(Bundle instanceState, List<String> projection,
                                List<String> selection, List<String> selectionArgs,
                                List<String> sortOrder) {
        // rowid is aliased as _id because cursor adapters need that column, and entity_id holds
        // the server id the feed mapping stores. The LIMIT rides inside the sort text after
        // newest-first ordering, so the oldest of the 11 rows is the one shown as read-more.
        projection.add("rowid AS _id, entity_id, kind, original_image_url, author_name, author_link, author_photo_url, title, short_text, created_at, comments");
        // limit to 11 so that the read more link is visible
        sortOrder.add("created_at DESC LIMIT 11");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
    }
}
