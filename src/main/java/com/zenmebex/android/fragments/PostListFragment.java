/*
 * Shows a gathering's posts as a list loaded from the post provider through a CursorLoader, with
 * the highest _id first. onCreate builds a colored cursor adapter with a custom view binder.
 * onActivityCreated starts the loader, and the loader callbacks swap each finished cursor into
 * that adapter, or null on reset. Tapping a row opens the post screen with the row id as
 * "post_id".
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.PostActivity;
import com.zenmebex.android.data.ColoredCursorAdapter;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.data.providers.PostProvider;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class PostListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Created in onCreate with no cursor; only the loader callbacks below supply or clear its
   * cursor.
   */
  SimpleCursorAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired by position with the view ids passed below: author_name to post_author_name,
    // author_photo_url to post_author_photo, short_text to post_text, created_at to
    // post_created_at, and recent_comments to post_comments, so both arrays must keep the same
    // length and order.
    String[] uiBindFrom = { "author_name", "author_photo_url", "short_text", "created_at", "recent_comments" };
    // Color roles per view id for the adapter; the photo and comments views get no entry here.
    Map<Integer,TextColor> textColors = new HashMap<Integer,TextColor>();
    textColors.put(R.id.post_text, TextColor.PRIMARY);
    textColors.put(R.id.post_author_name, TextColor.SECONDARY);
    textColors.put(R.id.post_created_at, TextColor.TERTIARY);
    adapter = new ColoredCursorAdapter(
            getGatheringDesign().getColors(),
            textColors,
            getActivity(),
            R.layout.post_list_item,
            null,
            uiBindFrom,
            new int[] { R.id.post_author_name, R.id.post_author_photo, R.id.post_text, R.id.post_created_at, R.id.post_comments });
    // Returning true means this binder has filled the view itself; the final false, reached here
    // only for post_text, lets SimpleCursorAdapter apply its default text binding of short_text.
    adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
      @Override
      public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        ColorMap colorMap = getGatheringDesign().getColors();
        if (view.getId() == R.id.post_author_name) {
          // A non-null author_link switches the name to the ACTION color; otherwise this binder
          // does not change the name's color.
          if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
            UI.setTextColor(colorMap, (TextView) view, TextColor.ACTION);
          }
          ((TextView) view).setText(cursor.getString(cursor.getColumnIndex("author_name")));
          return true;
        }
        else if (view.getId() == R.id.post_author_photo && cursor.getColumnName(columnIndex).equals("author_photo_url")) {
          String authorPhotoUrl = cursor.getString(columnIndex);
          // mutate() gives this drawable its own state, so the color filter does not tint other
          // drawables loaded from the same resource.
          Drawable placeholderImage = ApiCompatability.getDrawable(getActivity(), R.drawable.icon_avatar_placeholder, null).mutate();
          placeholderImage.setColorFilter(colorMap.getColor(TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);
          // With a URL the view is treated as a WebImageView that gets the tinted placeholder
          // along with the URL; without one, only the placeholder is shown.
          if (authorPhotoUrl != null) {
            ((WebImageView) view).setImageURL(authorPhotoUrl, placeholderImage);
          }
          else {
            ((ImageView) view).setImageDrawable(placeholderImage);
          }
          return true;
        }
        else if (view.getId() == R.id.post_created_at) {
          String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
          // The server-format timestamp string becomes milliseconds, which are then rendered as
          // relative "time ago" text.
          long time = DateFormats.getDateInMillis(createdAt, DateFormats.getServerFormat());
          String timeAgo = DateFormats.getTimeAgo(time);

          ((TextView) view).setText(timeAgo);
          return true;
        }
        else if (view.getId() == R.id.post_comments) {
          String comments = cursor.getString(cursor.getColumnIndex("recent_comments"));
          int commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
          // Comments appear only when the text is non-null and comment_count is positive, so a row
          // with comment text but a count of 0 hides the view.
          if (comments != null && commentCount > 0) {
            SpannableString recentComments = new Strings().buildSpannableComments(comments, commentCount, colorMap);
            ((TextView) view).setText(recentComments, TextView.BufferType.SPANNABLE);
            view.setVisibility(View.VISIBLE);
          }
          else {
            view.setVisibility(View.GONE);
          }
          return true;
        }
        return false;
      }
    });
    setListAdapter(adapter);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // No loader arguments are needed because onCreateLoader reads only the gathering id.
    getLoaderManager().initLoader(generateLoaderId(), null, this);
  }

  @Override
  public void onListItemClick(ListView l, View v, int pos, long id) {
    Intent intent = new Intent(getActivity(), PostActivity.class);
    // For a CursorAdapter the row id passed in is the cursor's _id value.
    intent.putExtra("post_id", id);
    startActivity(intent);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Selecting "*" also brings author_link and comment_count, which the binder reads but
    // uiBindFrom does not list.
    return new CursorLoader(getActivity(), PostProvider.getContentUri(getGathering().getId()), new String[] { "*" }, null, null,  "_id DESC");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // Swap the new cursor in. (The framework will take care of closing the
    // old cursor once we return.)
    adapter.swapCursor(cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // This is called when the last Cursor provided to onLoadFinished()
    // above is about to be closed. We need to make sure we are no
    // longer using it.
    adapter.swapCursor(null);
  }
}
