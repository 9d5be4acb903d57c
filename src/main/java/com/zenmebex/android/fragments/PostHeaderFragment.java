/*
 * Shows the header for a single post. The post id comes from the fragment arguments, and the row
 * is loaded from the post content provider through a CursorLoader. onLoadFinished then writes its
 * text, author, date and author photo into the views inflated in onCreateView. When the row is
 * missing, a one-time fetch of posts starts instead. Unlike the photo header, an author link only
 * changes the author's color and adds no tap handler, and the date goes through the gathering's
 * date formatter with a pattern string from resources.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.mappings.GatheringDateFormatter;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

public class PostHeaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String ENTITY_ID = "entity_id";
    /**
     * Restored from saved state only when positive, and overwritten from the arguments in
     * onCreateLoader.
     */
    long entityId;
    TextView postTextView;
    TextView authorNameView;
    TextView postCreatedAtView;
    WebImageView authorPhotoImageView;
    /**
     * These post fields are rewritten on each load that finds the row and are read only within
     * that same call.
     */
    String postText;
    String authorName;
    String postCreatedAt;
    String authorPhotoUrl;
    /**
     * Guards against a second fetch for this fragment instance; it is not kept in saved state.
     */
    boolean fetched;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // getLong yields 0 for a missing key, so a zero or absent id leaves the field as it was.
        if (savedInstanceState != null && savedInstanceState.getLong(ENTITY_ID) > 0) {
            entityId = savedInstanceState.getLong(ENTITY_ID);
        }
        View postView = inflater.inflate(
            R.layout.post_header_fragment, container, false);
        postTextView = (TextView) postView.findViewById(R.id.post_text);
        authorNameView = (TextView) postView.findViewById(R.id.post_author_name);
        postCreatedAtView = (TextView) postView.findViewById(R.id.post_created_at);
        authorPhotoImageView = (WebImageView)postView.findViewById(R.id.post_author_photo);
        return postView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments must hold ENTITY_ID, or onCreateLoader returns null.
        getLoaderManager().initLoader(generateLoaderId(), getArguments(),
                                      this);
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putLong(ENTITY_ID, entityId);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader resultLoader = null;
        if (args != null && args.containsKey(ENTITY_ID)) {
            entityId = args.getLong(ENTITY_ID);
            // onLoadFinished reads the five non-_id columns by name.
            String[] projection = new String[] {
                "_id",
                "text",
                "created_at",
                "author_name",
                "author_link",
                "author_photo_url"
            };

            // The URI is scoped to both the active gathering and the post id.
            Uri postUri = PostProvider.getContentUri(
                getActiveGathering().getId(), entityId);

            resultLoader = new CursorLoader(getActivity(),
                        postUri, projection, null, null, null);
        }
        return resultLoader;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor means the post has not been fetched yet, so the else branch fetches
        // posts, once: the fetch's insert reloads this cursor whether or not it brings the post.
        if (cursor.moveToFirst()) {
            // read post fields
            CursorHelper cursorHelper = new CursorHelper(cursor);
            postText = cursorHelper.getString("text");
            authorName = cursorHelper.getString("author_name");
            postCreatedAt = cursorHelper.getString("created_at");
            authorPhotoUrl = cursorHelper.getString("author_photo_url");
            String authorLink = cursorHelper.getString("author_link");

            getActivity().setTitle(postText);

            ColorMap colorMap = getGatheringDesign().getColors();

            // Formats created_at with the active gathering's settings and the resource pattern
            // below.
            GatheringDateFormatter formatter = new GatheringDateFormatter(getActiveGathering());
            // text box
            UI.setTextColor(colorMap, postTextView, ColorMap.TextColor.PRIMARY);
            postTextView.setText(postText);

            // author name
            if (authorLink != null) {
                // An author link only changes the color to ACTION; the header gets no click
                // listener.
                UI.setTextColor(colorMap, authorNameView, ColorMap.TextColor.ACTION);
            } else {
                UI.setTextColor(colorMap, authorNameView, ColorMap.TextColor.SECONDARY);
            }
            authorNameView.setText(authorName);

            // created at
            UI.setTextColor(colorMap, postCreatedAtView,
                            ColorMap.TextColor.TERTIARY);
            String createdAtText = formatter.format(
                postCreatedAt,
                getResources().getString(R.string.month_day_year_hour_minute));
            postCreatedAtView.setText(createdAtText);
            
            // author photo: tint a fresh placeholder drawable, not the photo an earlier load shows
            Drawable vectorPlaceholder = ApiCompatability.getDrawable(getActivity(), R.drawable.icon_avatar_placeholder, null).mutate();
            // mutate gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource; SRC_ATOP recolors the icon's shape with the
            // secondary text color.
            vectorPlaceholder.setColorFilter(
                colorMap.getColor(ColorMap.TextColor.SECONDARY.colorName),
                PorterDuff.Mode.SRC_ATOP);

            // A null or empty URL shows the tinted placeholder directly; otherwise the placeholder
            // is passed to the image view along with the URL.
            if (TextUtils.isEmpty(authorPhotoUrl)) {
                authorPhotoImageView.setImageDrawable(vectorPlaceholder);
            }
            else {
                authorPhotoImageView.setImageURL(authorPhotoUrl, vectorPlaceholder);
            }
        }
        else if (!fetched) {
            // Set before executing so loads that finish while the fetch runs start no second one.
            fetched = true;
            // The cast requires the host activity to be a com.zenmebex.android.Activity.
            FetchResource fetchResource = new FetchResource((com.zenmebex.android.Activity)getActivity(), "posts");
            fetchResource.new FetchPosts().execute();
        }
    }
    /**
     * The cursor is not kept past onLoadFinished, so there is nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
