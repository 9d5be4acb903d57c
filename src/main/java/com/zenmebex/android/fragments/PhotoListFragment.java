/*
 * Lists the gathering's photos from the photo provider, highest row id first, through a cursor
 * adapter built once in onCreate with no cursor. The loader started in onActivityCreated queries
 * all columns and swaps each result into the adapter, and it swaps in null on reset. A ViewBinder
 * binds each row's views by view id and reads sibling columns such as title, author_link and
 * comment_count straight from the cursor. Tapping a row opens the photo screen for that row's id.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class PhotoListFragment extends SupportListFragment implements
    LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onCreate with a null cursor; the loader callbacks decide which cursor it holds.
     */
    SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs parallel to the view id array below, entry for entry; author_photo_url is listed
        // twice because both the placeholder and the author photo view bind to it.
        String[] uiBindFrom = { "author_name",
                                "author_photo_url",
                                "author_photo_url",
                                "short_text",
                                "original_image_url",
                                "created_at",
                                "recent_comments" };

        // Per-view text colors handed to the adapter together with the gathering colors; the
        // comments view has no entry here.
        Map<Integer, ColorMap.TextColor> textColorMap = new HashMap<Integer, ColorMap.TextColor>();
        textColorMap.put(R.id.photo_text, ColorMap.TextColor.PRIMARY);
        textColorMap.put(R.id.photo_author_name, ColorMap.TextColor.SECONDARY);
        textColorMap.put(R.id.photo_created_at,  ColorMap.TextColor.TERTIARY);
        
        adapter = new ColoredCursorAdapter(
            getGatheringDesign().getColors(),
            textColorMap,
            getActivity(), R.layout.photo_list_item, null,
            uiBindFrom,
            new int[] { R.id.photo_author_name,
                        R.id.photo_author_placeholder,
                        R.id.photo_author_photo,
                        R.id.photo_text,
                        R.id.photo_image,
                        R.id.photo_created_at,
                        R.id.photo_comments });
        // Returning true marks a view as bound here; returning false leaves it to
        // SimpleCursorAdapter's default binding.
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                    ColorMap colorMap = getGatheringDesign().getColors();
                    // Matched by view id alone and bound from author_link, author_name and title
                    // read by name; author_link and title come from the "*" projection, not from
                    // the bind arrays.
                    if (view.getId() == R.id.photo_author_name) {
                        if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
                            UI.setTextColor(colorMap, (TextView)view, ColorMap.TextColor.ACTION);
                        }
                        ((TextView)view).setText(cursor.getString(cursor.getColumnIndex("author_name")));
                        // A non-null title overrides the author name just set.
                        if (cursor.getString(cursor.getColumnIndex("title")) != null) {
                            ((TextView)view).setText(cursor.getString(cursor.getColumnIndex("title")));
                        }
                        return true;
                    }
                    else if (view.getId() == R.id.photo_author_placeholder
                             && cursor.getColumnName(columnIndex).equals("author_photo_url")) {
                        String value = cursor.getString(columnIndex);
                        String photoTitle = cursor.getString(cursor.getColumnIndex("title"));
                        // Unlike the header fragment's TextUtils.isEmpty test, an empty URL string
                        // counts as present here; any non-null title hides the view.
                        if (value != null && photoTitle == null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        else {
                            view.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    else if (view.getId() == R.id.photo_author_photo
                             && cursor.getColumnName(columnIndex).equals("author_photo_url")) {
                        String value = cursor.getString(columnIndex);
                        String photoTitle = cursor.getString(cursor.getColumnIndex("title"));
                        // Same visibility rule as the placeholder, so both views show or hide
                        // together for a row.
                        if (value != null && photoTitle == null) {
                            ((WebImageView)view).setImageURL(value);
                            view.setVisibility(View.VISIBLE);
                        }
                        else {
                            view.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    else if (view.getId() == R.id.photo_created_at) {
                        String value = cursor.getString(cursor.getColumnIndex("created_at"));
                        // Same conversion as the photo header: server timestamp to milliseconds,
                        // then to a relative time string.
                        long createdAtMillis = DateFormats.getDateInMillis(
                                    value,
                                    DateFormats.getServerFormat());
                        String timeAgo = DateFormats.getTimeAgo(createdAtMillis);
                        ((TextView)view).setText(timeAgo);
                        return true;
                    }
                    else if (view.getId() == R.id.photo_image
                             && cursor.getColumnName(columnIndex).equals("original_image_url")) {
                        String value = cursor.getString(columnIndex);
                        // A null URL clears whatever image the recycled row already held.
                        if (value != null) {
                            ((WebImageView)view).setImageURL(value);
                        } else {
                            ((WebImageView)view).setImageDrawable(null);
                        }
                        return true;
                    }
                    else if (view.getId() == R.id.photo_text
                             && cursor.getColumnName(columnIndex).equals("short_text")) {
                        // Rows without short text collapse the text view.
                        String value = cursor.getString(columnIndex);
                        if (value != null) {
                            ((TextView)view).setText(value);
                            view.setVisibility(View.VISIBLE);
                        }
                        else {
                            view.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    else if (view.getId() == R.id.photo_comments) {
                        String value = cursor.getString(cursor.getColumnIndex("recent_comments"));
                        // comment_count is not in the bind arrays and is read from the full-row
                        // projection; a row needs both recent comments and a count above zero to
                        // show the view.
                        int commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
                        if (value != null && commentCount > 0) {
                            // The spannable is built from the recent comments text, the count and
                            // the gathering colors.
                            SpannableString recentComments = new Strings().buildSpannableComments(value, commentCount, colorMap);
                            ((TextView)view).setText(recentComments, TextView.BufferType.SPANNABLE);
                            view.setVisibility(View.VISIBLE);
                        }
                        else {
                            view.setVisibility(View.GONE);
                        }
                        return true;
                    }
                    else {
                        return false;
                    }
                }
            });
        setListAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // No arguments are passed, because the query depends only on the gathering.
        getLoaderManager().initLoader(generateLoaderId(), null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position,
                                long id) {
        Intent intent = new Intent(getActivity(), PhotoActivity.class);
        // The id is the row's _id column, which a cursor adapter reports as the item id.
        intent.putExtra("photo_id", id);
        startActivity(intent);
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ordering by _ID descending puts the highest ids first; the "*" projection supplies the
        // columns the binder reads by name.
        return new CursorLoader(getActivity(),
                                PhotoProvider.getContentUri(
                                    getGathering().getId()),
                                new String[] { "*" }, null, null,
                                BaseColumns._ID + " DESC");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor returns the old cursor without closing it; the loader closes the cursors it
        // delivered.
        adapter.swapCursor(cursor);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        adapter.swapCursor(null);
    }
}
