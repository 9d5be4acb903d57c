/*
 * Lists a gathering's social feed for one entity of one feature, given by the ENTITY_ID and
 * FEATURE_ID arguments, newest created_at first. Each row mixes posts and photos: bindView fills
 * both a post layout and a photo layout in the same row and shows the one matching the row's kind.
 * onActivityCreated starts the loader and colors the list. When both arguments are present, it
 * also adds a tinted header view and a SocialFeedHeaderFragment with the same arguments, all
 * before setting the adapter. Tapping a row opens the post or photo screen by the row's entity_id.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.SupportListFragment;
import com.zenmebex.android.activities.PhotoActivity;
import com.zenmebex.android.activities.PostActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.data.providers.SocialFeedProvider;
import com.zenmebex.android.util.ApiCompatability;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.Strings;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.HashMap;
import java.util.Map;

public class SocialFeedListFragment extends SupportListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  public static final String ENTITY_ID = "entity_id";
  public static final String FEATURE_ID = "feature_id";
  
  /**
   * Built in onCreate but attached only in onActivityCreated, after any header view has been
   * added.
   */
  SimpleCursorAdapter adapter;
  /**
   * Taken from the loader arguments in onCreateLoader and kept across recreation through saved
   * state, as is entityId.
   */
  String featureId;
  long entityId;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A saved feature id is restored only when non-null and an entity id only when positive.
    if (savedInstanceState != null && savedInstanceState.getString(FEATURE_ID) != null)
      featureId = savedInstanceState.getString(FEATURE_ID);

    if (savedInstanceState != null && savedInstanceState.getLong(ENTITY_ID) > 0)
      entityId = savedInstanceState.getLong(ENTITY_ID);

    // No columns are mapped automatically; every row is bound by hand in bindView
    String[] uiBindFrom = new String[] { };
    int[] uiBindTo = new int[] { };

    // Flags of 0 register no content observer, so new data arrives only through the cursors the
    // loader hands to onLoadFinished.
    adapter = new SimpleCursorAdapter(getActivity(), R.layout.social_list_item, null, uiBindFrom, uiBindTo, 0) {
      @Override
      public void bindView(View view, Context context, Cursor cursor) {
        
        // Every row layout holds both variants; all fields of both are filled, and visibility
        // decides which one shows.
        View postView = view.findViewById(R.id.post_item);
        View photoView = view.findViewById(R.id.photo_item);
        
        // A kind other than "post" or "photo" leaves both variants with whatever visibility the
        // recycled row view already had.
        if (cursor.getString(cursor.getColumnIndex("kind")).equals("post")) {
          postView.setVisibility(View.VISIBLE);
          photoView.setVisibility(View.GONE);
        }
        else if (cursor.getString(cursor.getColumnIndex("kind")).equals("photo")) {
          photoView.setVisibility(View.VISIBLE);
          postView.setVisibility(View.GONE);
        }
        
        // Rebuilt for each row because the name color depends on that row's author_link; the map
        // is applied once, at the end of bindView.
        Map<Integer,TextColor> textColors = new HashMap<Integer,TextColor>();

        ColorMap colorMap = getGatheringDesign().getColors();
        
        /* title */
        String photoTitle = cursor.getString(cursor.getColumnIndex("title"));
        
        /* author name */
        
        String authorName = cursor.getString(cursor.getColumnIndex("author_name"));
        TextView postAuthorName = (TextView) view.findViewById(R.id.post_author_name);
        TextView photoAuthorName = (TextView) view.findViewById(R.id.photo_author_name);

        postAuthorName.setText(authorName);
        // Photo rows put the title in the author-name slot when there is one, and the author name
        // otherwise.
        if (photoTitle != null) {
          photoAuthorName.setText(photoTitle);
        }
        else {
          photoAuthorName.setText(authorName);          
        }
        
        if (cursor.getString(cursor.getColumnIndex("author_link")) != null) {
          textColors.put(R.id.post_author_name, TextColor.ACTION);
          textColors.put(R.id.photo_author_name, TextColor.ACTION);
        }
        else {
          textColors.put(R.id.post_author_name, TextColor.SECONDARY);
          textColors.put(R.id.photo_author_name, TextColor.SECONDARY);
        }

        /* author photo */
        
        String authorPhotoUrl = cursor.getString(cursor.getColumnIndex("author_photo_url"));
        WebImageView postAuthorPhotoView = (WebImageView) view.findViewById(R.id.post_author_photo);
        WebImageView photoAuthorPhotoView = (WebImageView) view.findViewById(R.id.photo_author_photo);
        WebImageView photoAuthorPlaceholderView = (WebImageView) view.findViewById(R.id.photo_author_placeholder);
        // mutate() keeps the tint on this drawable instead of on every drawable loaded from the
        // same resource.
        Drawable placeholderImage = ApiCompatability.getDrawable(getActivity(), R.drawable.icon_avatar_placeholder, null).mutate();
        placeholderImage.setColorFilter(colorMap.getColor(TextColor.SECONDARY.colorName), PorterDuff.Mode.SRC_ATOP);
        if (authorPhotoUrl != null) {
          postAuthorPhotoView.setImageURL(authorPhotoUrl, placeholderImage);
        }
        else { 
          postAuthorPhotoView.setImageDrawable(placeholderImage);
        }
        
        // The small author photo on photo rows shows only when there is a URL and no title, that
        // is, when the author's name fills the title slot.
        if (authorPhotoUrl != null && photoTitle == null) {
          photoAuthorPlaceholderView.setVisibility(View.VISIBLE);
          photoAuthorPhotoView.setImageURL(authorPhotoUrl);
          photoAuthorPhotoView.setVisibility(View.VISIBLE);
        }
        else {
          photoAuthorPlaceholderView.setVisibility(View.GONE);
          photoAuthorPhotoView.setVisibility(View.GONE);
        }

        /* created at */
        
        TextView postCreatedAt = (TextView) view.findViewById(R.id.post_created_at);
        TextView photoCreatedAt = (TextView) view.findViewById(R.id.photo_created_at);
        String createdAt = cursor.getString(cursor.getColumnIndex("created_at"));
        // The server-format timestamp becomes milliseconds, then relative text shared by both
        // variants.
        long time = DateFormats.getDateInMillis(createdAt, DateFormats.getServerFormat());
        String timeAgo = DateFormats.getTimeAgo(time);

        postCreatedAt.setText(timeAgo);
        photoCreatedAt.setText(timeAgo);

        textColors.put(R.id.post_created_at, TextColor.TERTIARY);
        textColors.put(R.id.photo_created_at, TextColor.TERTIARY);
        
        /* photo image */
        
        WebImageView photoImage = (WebImageView) view.findViewById(R.id.photo_image);
        // A null original_image_url hides the large image, which is normally the case for post
        // rows.
        String imageUrl = cursor.getString(cursor.getColumnIndex("original_image_url"));
        if (imageUrl != null) {
          photoImage.setImageURL(imageUrl);
          photoImage.setVisibility(View.VISIBLE);
        }
        else {
          photoImage.setVisibility(View.GONE);
        }

        /* photo text */

        TextView photoText = (TextView) view.findViewById(R.id.photo_text);
        TextView postText = (TextView) view.findViewById(R.id.post_text);
        String shortText = cursor.getString(cursor.getColumnIndex("short_text"));
        if (shortText != null) {
          postText.setText(shortText);
          photoText.setText(shortText);
          postText.setVisibility(View.VISIBLE);
          photoText.setVisibility(View.VISIBLE);
        }
        else {
          postText.setVisibility(View.GONE);
          photoText.setVisibility(View.GONE);
        }

        /* comments */

        TextView postComments = (TextView) view.findViewById(R.id.post_comments);
        TextView photoComments = (TextView) view.findViewById(R.id.photo_comments);
        String comments = cursor.getString(cursor.getColumnIndex("comments"));
        // Both null and empty comment text hide the comments; the count passed is 0 because this
        // projection has no comment-count column.
        if (comments != null && !comments.isEmpty()) {
          SpannableString spannableComments = new Strings().buildSpannableComments(comments,0,colorMap);
          postComments.setText(spannableComments, TextView.BufferType.SPANNABLE);
          photoComments.setText(spannableComments, TextView.BufferType.SPANNABLE);
          postComments.setVisibility(View.VISIBLE);
          photoComments.setVisibility(View.VISIBLE);
        }
        else {
          postComments.setVisibility(View.GONE);
          photoComments.setVisibility(View.GONE);
        }
        
        // Applied after every text is set, giving each listed view id its color role from the
        // current design.
        UI.setTextColors(colorMap, view, textColors);
      }
    };
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    Bundle args = getArguments();
    // When the arguments lack either key, onCreateLoader returns null instead of a loader.
    getLoaderManager().initLoader(generateLoaderId(), args, this);

    // The design's "bg" color paints the list and is the base for the header shade below.
    int bgColor = getGatheringDesign().getColors().getColor("bg");

    getListView().setBackgroundColor(bgColor);
    
    if (args != null && args.containsKey(ENTITY_ID) && args.containsKey(FEATURE_ID)) {
      View headerView = getLayoutInflater(savedInstanceState).inflate(R.layout.social_feed_header_view, getListView(), false);
      // light colors should get darker shades
      boolean bgColorIsLight = UI.isLightColor(bgColor);
      // The shade is moved 5% away from the background, darker when the background is light, so
      // the header stays distinct.
      int lightDarkColor = UI.offsetColor(bgColor, 0.05f, bgColorIsLight);
      headerView.setBackgroundColor(lightDarkColor);
      // Header views are added before setListAdapter below, an order that older ListView versions
      // require.
      getListView().addHeaderView(headerView);
      // Given the same arguments, the header fragment loads the profile for the same entity and
      // feature as this feed.
      SocialFeedHeaderFragment fragment = new SocialFeedHeaderFragment();
      fragment.setArguments(getArguments());
      getActivity().getSupportFragmentManager().beginTransaction().add(R.id.social_feed_header_fragment, fragment).commit();
    }
    
    setListAdapter(adapter);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putString(FEATURE_ID, featureId);
    savedInstanceState.putLong(ENTITY_ID, entityId);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onListItemClick(ListView l, View v, int pos, long id) {
    // Reading through the ListView keeps the header offset: with a header, position 0 is the
    // header and position 1 is cursor row 0.
    Cursor c = (Cursor) getListView().getItemAtPosition(pos);
    // The header view has no cursor row behind it
    if (c == null) {
      return;
    }
    long entityId = c.getLong(c.getColumnIndex("entity_id"));
    String kind = c.getString(c.getColumnIndex("kind"));
    // A row opens a screen only when its entity_id is positive, and kinds other than post or photo
    // are ignored.
    if (kind.equals("post") && entityId > 0) {
      Intent intent = new Intent(getActivity(), PostActivity.class);
      intent.putExtra("post_id", entityId);
      startActivity(intent);
    }
    else if (kind.equals("photo") && entityId > 0) {
      Intent intent = new Intent(getActivity(), PhotoActivity.class);
      intent.putExtra("photo_id", entityId);
      startActivity(intent);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    CursorLoader loader = null;
    if (args != null && args.containsKey(ENTITY_ID) && args.containsKey(FEATURE_ID)) {
      featureId = args.getString(FEATURE_ID);
      entityId = args.getLong(ENTITY_ID);
      // The whole column list is one projection element; rowid is aliased to _id because
      // CursorAdapter needs an _id column for row ids.
      String[] fields = { "rowid AS _id, entity_id, kind, original_image_url, author_name, author_link, author_photo_url, title, short_text, created_at, comments" };
      // Rows come back sorted by created_at, newest first, within the chosen feature and entity.
      loader = new CursorLoader(getActivity(), SocialFeedProvider.getContentUri(getGathering().getId(), featureId,entityId), fields, null, null, "created_at DESC");
    }
    return loader;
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
