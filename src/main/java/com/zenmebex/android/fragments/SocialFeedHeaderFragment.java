/*
 * Shows the name and picture of one member, attendee or speaker as the header of a social feed.
 * The ENTITY_ID and FEATURE_ID arguments select the provider and row. onActivityCreated starts a
 * loader with those arguments. onCreateLoader records them and aliases each provider's name and
 * image columns to profile_name and profile_image_url. onLoadFinished writes the first row into
 * the views and the activity title, and the two ids also pass through saved state.
 */
package com.zenmebex.android.fragments;

import android.database.Cursor;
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
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.AttendeeProvider;
import com.zenmebex.android.data.providers.MemberProvider;
import com.zenmebex.android.data.providers.SpeakerProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

public class SocialFeedHeaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * Key used in the fragment arguments, the loader arguments and the saved-state bundle alike.
   */
  public static final String ENTITY_ID = "entity_id";
  public static final String FEATURE_ID = "feature_id";
  
  TextView profileNameView;
  WebImageView profileImageView;

  long entityId;
  String profileImageUrl;
  String profileName;
  String featureId;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // A saved entity id is restored only when positive and a feature id only when non-null, so a 0
    // or missing value leaves the field unchanged.
    if (savedInstanceState != null) {
      if (savedInstanceState.getLong(ENTITY_ID) > 0)
        entityId = savedInstanceState.getLong(ENTITY_ID);
      if (savedInstanceState.getString(FEATURE_ID) != null)
        featureId = savedInstanceState.getString(FEATURE_ID);
    }
    
    View headerView = inflater.inflate(R.layout.social_feed_header_fragment, container, false);
    profileNameView = (TextView) headerView.findViewById(R.id.profile_name);
    profileImageView = (WebImageView) headerView.findViewById(R.id.profile_image);  
    return headerView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // The fragment arguments become the loader arguments, and onCreateLoader reads the ids from
    // them rather than from the restored fields.
    getLoaderManager().initLoader(generateLoaderId(), getArguments(), this);
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putLong(ENTITY_ID, entityId);
    savedInstanceState.putString(FEATURE_ID, featureId);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Loader<Cursor> loader = null;
    // Both keys must be present; a featureId other than the three handled, such as "posts", leaves
    // the loader null.
    if (args != null && args.containsKey(ENTITY_ID) && args.containsKey(FEATURE_ID)) {
      entityId = args.getLong(ENTITY_ID);
      featureId = args.getString(FEATURE_ID);

      if (featureId.equals("members")) {
        // The aliases let onLoadFinished read the same two column names for every source; for
        // "attendees", for example, avatar_image_url is read as profile_image_url.
        String[] projection = { "_id", "full_name AS profile_name", "image_url AS profile_image_url"  };
        loader = new CursorLoader(getActivity(), MemberProvider.getContentUri(getActiveGathering().getId(), entityId), projection, null, null, null);
      }
      else if (featureId.equals("attendees")) {
        String[] projection = { "_id", "full_name AS profile_name", "avatar_image_url AS profile_image_url"  };
        loader = new CursorLoader(getActivity(), AttendeeProvider.getContentUri(getActiveGathering().getId(), entityId), projection, null, null, null);
      }
      else if (featureId.equals("speakers")) {
        String[] projection = { "_id", "full_name AS profile_name", "photo_url AS profile_image_url" };
        loader = new CursorLoader(getActivity(), SpeakerProvider.getContentUri(getActiveGathering().getId(), entityId), projection, null, null, null);
      }
    }
    return loader;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // Only the first row is used, and an empty cursor leaves the views and the title as they were.
    if (cursor.moveToFirst()) {
      ColorMap colorMap = getGatheringDesign().getColors();
      CursorHelper cursorHelper = new CursorHelper(cursor);
      profileName = cursorHelper.getString("profile_name");
      profileImageUrl = cursorHelper.getString("profile_image_url");
      getActivity().setTitle(profileName);
      profileNameView.setText(profileName);
      UI.setTextColor(colorMap, profileNameView, ColorMap.TextColor.SECONDARY);
      // A null or empty URL hides the image view instead of loading nothing into it.
      if (TextUtils.isEmpty(profileImageUrl)) {
        profileImageView.setVisibility(View.GONE);
      }
      else {
        profileImageView.setImageURL(profileImageUrl);
        profileImageView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) { }
}
