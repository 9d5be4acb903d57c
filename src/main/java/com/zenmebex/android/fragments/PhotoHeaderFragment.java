/*
 * Shows the header for a single photo. The fragment reads the photo id from its arguments, loads
 * that row from the photo content provider through a CursorLoader, and fills the views inflated in
 * onCreateView when the cursor arrives, so onCreateView must run before onLoadFinished. When the
 * row is missing, a one-time network fetch of photos starts instead. Taps lead out of the header:
 * the author line opens an attendee, member or speaker screen parsed from the author link, and the
 * image opens an image activity.
 */
package com.zenmebex.android.fragments;

import android.content.Intent;
import android.database.Cursor;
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
import com.zenmebex.android.activities.AttendeeActivity;
import com.zenmebex.android.activities.ImageActivity;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.SpeakerActivity;
import com.zenmebex.android.data.FetchResource;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.PhotoProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.DateFormats;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.WebImageView;

import java.util.ArrayList;

public class PhotoHeaderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bundle key used both in the fragment arguments, read in onCreateLoader, and in the saved
     * instance state.
     */
    public static final String ENTITY_ID = "entity_id";
    /**
     * Restored from saved state in onCreateView only when positive, then overwritten from the
     * arguments in onCreateLoader; the loader's URI is built from the arguments value.
     */
    long entityId;
    TextView photoTextView;
    TextView authorNameView;
    TextView photoCreatedAtView;
    WebImageView authorPhotoImageView;
    WebImageView authorPhotoImagePlaceholderView;
    WebImageView photoImageView;
    View photoHeader;
    /**
     * Set before the fetch starts so later empty loads don't start another; it is not saved with
     * instance state, so a recreated fragment may fetch once more.
     */
    boolean fetched;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Bundle.getLong returns 0 for a missing key, so the positive check also skips state saved
        // before any id was known.
        if (savedInstanceState != null && savedInstanceState.getLong(ENTITY_ID) > 0) {
            entityId = savedInstanceState.getLong(ENTITY_ID);
        }
        View photoView = inflater.inflate(
            R.layout.photo_header_fragment, container, false);
        photoHeader = photoView.findViewById(R.id.photo_header);
        photoTextView = (TextView) photoView.findViewById(R.id.photo_text);
        authorNameView = (TextView) photoView.findViewById(R.id.photo_author_name);
        photoCreatedAtView = (TextView) photoView.findViewById(R.id.photo_created_at);
        authorPhotoImageView = (WebImageView)photoView.findViewById(R.id.photo_author_photo);
        authorPhotoImagePlaceholderView = (WebImageView)photoView.findViewById(R.id.photo_author_placeholder);
        photoImageView = (WebImageView)photoView.findViewById(R.id.photo_image);
        return photoView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments bundle is handed to onCreateLoader, which needs ENTITY_ID in it to build a
        // loader.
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
        // Stays null when the arguments carry no ENTITY_ID.
        CursorLoader resultLoader = null;
        if (args != null && args.containsKey(ENTITY_ID)) {
            entityId = args.getLong(ENTITY_ID);
            // onLoadFinished reads the seven non-_id columns by name, so a column it uses must be
            // listed here to be part of the query.
            String[] projection = new String[] {
                "_id",
                "title",
                "text",
                "created_at",
                "author_name",
                "author_link",
                "author_photo_url",
                "original_image_url"
            };

            // The URI is scoped to both the active gathering and the photo id.
            Uri photoUri = PhotoProvider.getContentUri(
                getActiveGathering().getId(), entityId);
            resultLoader = new CursorLoader(getActivity(),
                    photoUri, projection, null, null, null);
        }
        return resultLoader;
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // An empty cursor means the photo is not stored locally yet. The else branch fetches
        // photos, once, and displays nothing now: the fetch's insert reloads this cursor whether
        // or not it brings the photo.
        if (cursor.moveToFirst()) {
            CursorHelper cursorHelper = new CursorHelper(cursor);
            String photoText = cursorHelper.getString("text");
            final String photoTitle = cursorHelper.getString("title");
            String authorName = cursorHelper.getString("author_name");
            final String authorLink = cursorHelper.getString("author_link");
            String photoCreatedAt = cursorHelper.getString("created_at");
            String authorPhotoUrl = cursorHelper.getString("author_photo_url");
            final String photoImageUrl = cursorHelper.getString("original_image_url");

            // The activity title takes the photo text, which may be null.
            getActivity().setTitle(photoText);

            ColorMap colorMap = getGatheringDesign().getColors();
            
            // text box
            if (photoText != null) {
                photoTextView.setText(photoText);
                photoTextView.setVisibility(View.VISIBLE);
                UI.setTextColor(colorMap, photoTextView, ColorMap.TextColor.PRIMARY);
            } else {
                photoTextView.setVisibility(View.GONE);
            }

            // author name
            if (authorLink != null) {
                // The whole header becomes clickable only when an author link exists, and its
                // color then switches to ACTION. When the link is null an earlier load's listener
                // is cleared.
                photoHeader.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        profileSelected(authorLink);
                    }
                });
                UI.setTextColor(colorMap, authorNameView, ColorMap.TextColor.ACTION);
            } else {
                photoHeader.setOnClickListener(null);
                UI.setTextColor(colorMap, authorNameView, ColorMap.TextColor.SECONDARY);
            }
            // A non-null title replaces the author name as the header label; the same title also
            // hides the author photo below.
            if (photoTitle != null) {
                authorNameView.setText(photoTitle);
            } else {
                authorNameView.setText(authorName);
            }

            // created at
            UI.setTextColor(colorMap, photoCreatedAtView,
                            ColorMap.TextColor.TERTIARY);
            // The server-format timestamp is parsed to epoch milliseconds, then shown as a
            // relative time string.
            long createdAtMillis = DateFormats.getDateInMillis(
                        photoCreatedAt,
                        DateFormats.getServerFormat());
            String timeAgo = DateFormats.getTimeAgo(createdAtMillis);
            photoCreatedAtView.setText(timeAgo);

            // author photo
            if (TextUtils.isEmpty(authorPhotoUrl) || photoTitle != null) {
                authorPhotoImageView.setVisibility(View.GONE);
                authorPhotoImagePlaceholderView.setVisibility(View.GONE);
            } else {
                authorPhotoImageView.setImageURL(authorPhotoUrl);
                authorPhotoImageView.setVisibility(View.VISIBLE);
                authorPhotoImagePlaceholderView.setVisibility(View.VISIBLE);
            }
            
            // photo
            if (photoImageUrl != null) {
                photoImageView.setImageURL(photoImageUrl);
                photoImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The viewer gets a one-element list and starts at position 0, which is
                        // this photo.
                        ArrayList<String> imageUrls = new ArrayList<String>();
                        imageUrls.add(photoImageUrl);

                        Intent intent = new Intent(getActivity(), ImageActivity.class);
                        intent.putExtra("com.zenmebex.android.FRAGMENT_INDEX",
                                        2);
                        intent.putExtra("com.zenmebex.android.IMAGE_POSITION", 0);
                        intent.putExtra("com.zenmebex.android.IMAGE_URLS", imageUrls);

                        startActivity(intent);
                    }
                });
            }
        }
        else if (!fetched) {
            // The flag is set before executing so a reload that arrives while the fetch runs does
            // not start a second one.
            fetched = true;
            // The cast requires the host activity to be a com.zenmebex.android.Activity.
            FetchResource fetchResource = new FetchResource((com.zenmebex.android.Activity)getActivity(), "photos");
            fetchResource.new FetchPhotos().execute();
        }
    }
    /**
     * Opens the profile named by the author link by splitting on attendees/, members/ and
     * speakers/ in that order and parsing the text after the first match as an id, e.g. a link
     * ending in attendees/42 opens attendee 42. A link matching none opens nothing, and so does
     * one ending right at the segment, since split drops the trailing empty string and leaves
     * length 1. Text after the id, such as 42/, makes Long.parseLong throw NumberFormatException.
     */
    public void profileSelected(String authorLink) {
        String link[] = authorLink.split("attendees\\/");
        if (link.length > 1) {
            long attendeeId = Long.parseLong(link[1]);
            Intent intent = new Intent(getActivity(), AttendeeActivity.class);
            intent.putExtra("attendee_id", attendeeId);
            startActivity(intent);
        }
        else {
            link = authorLink.split("members\\/");
            if (link.length > 1) {
                long memberId = Long.parseLong(link[1]);
                Intent intent = new Intent(getActivity(), MemberActivity.class);
                intent.putExtra("member_id", memberId);
                startActivity(intent);
            }
            else {
                link = authorLink.split("speakers\\/");
                if (link.length > 1) {
                    long speakerId = Long.parseLong(link[1]);
                    Intent intent = new Intent(getActivity(), SpeakerActivity.class);
                    intent.putExtra("speaker_id", speakerId);
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * Nothing to release: the cursor is only read inside onLoadFinished, and the views keep their
     * last values.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
