/*
 * Rotates a gathering's announcements, which are messages with no author plus tweets, through a
 * fading flipper and moves to the next row every 5 seconds. Two loaders store their cursors by
 * loader id. Each finished load rebuilds a MergeCursor over both, messages first, and restarts the
 * rotation. The rotation runnable advances the merge cursor and chooses a view class from the
 * announcement_type column. It reuses a pooled view of that class that is not on screen, or
 * creates one, binds it and displays it. onResume starts the cycle and onPause stops it.
 */
package com.zenmebex.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmebex.android.Fragment;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.MessageActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.providers.MessageProvider;
import com.zenmebex.android.data.providers.TweetProvider;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.Log;
import com.zenmebex.android.widget.AnnouncementView;
import com.zenmebex.android.widget.TweetView;
import com.zenmebex.android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnouncementFragment extends Fragment {

	/**
	 * The keys must match the literal announcement_type strings that the two loaders' projections
	 * select.
	 */
	static final Map<String, Class<? extends AnnouncementView>> ANNOUNCEMENT_TYPE_MAP = new HashMap<>(2);

	static {
		ANNOUNCEMENT_TYPE_MAP.put("message", MessageView.class);
		ANNOUNCEMENT_TYPE_MAP.put("tweet", TweetView.class);
	}
	
	ViewFlipper flipper;
	Handler flipperHandler;
	Runnable flipperRunnable;
	/**
	 * Holds the latest cursor from each loader, keyed by loader id; a loader that has not finished
	 * yet has no entry, so get returns null.
	 */
	Map<Integer, Cursor> cursors = new HashMap<>(2); 
	/**
	 * setDisplayedChild uses a view's index in this list, so the rotation relies on the list order
	 * matching the flipper's child order.
	 */
	List<AnnouncementView> announcementViews = new ArrayList<>(4);
	MergeCursor mergeCursor;
	int messageLoaderId;
	int tweetLoaderId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flipperHandler = new Handler();
		flipperRunnable = new Runnable() {

			@Override
			public void run() {
				// The flipper is hidden when nothing is loaded or both sources are empty. The
				// runnable then does not reschedule itself, so rotation resumes only when a load
				// finishes or onResume posts it again.
				if (mergeCursor == null || mergeCursor.isClosed() || mergeCursor.getCount() == 0){
					flipper.setVisibility(View.GONE);
					return;
				} else {
					flipper.setVisibility(View.VISIBLE);
				}
				if (mergeCursor.isClosed()) return;
				// The cursor steps forward one row and wraps to the first after the last. With 2
				// messages and 3 tweets it shows positions 0 through 4, then 0 again.
				if (mergeCursor.moveToNext() || mergeCursor.moveToFirst()) {
					CursorHelper c = new CursorHelper(mergeCursor);
					Class<? extends AnnouncementView> viewClass = ANNOUNCEMENT_TYPE_MAP.get(c.getString("announcement_type"));
					AnnouncementView view = getAvailableView(viewClass);
					view.bindView(c);
					flipper.setDisplayedChild(announcementViews.indexOf(view));
					// Each successful step schedules the next one 5000 ms later, which keeps the
					// cycle running until callbacks are removed.
					flipperHandler.postDelayed(this, 5000);
				}
			}
		};
	}
	
	/**
	 * Returns a pooled view of the requested class that is not currently displayed, so the fade
	 * has separate outgoing and incoming views. A new view is created only when every view of that
	 * class is the current one, so each class has at most two views.
	 */
	AnnouncementView getAvailableView(Class<? extends AnnouncementView> viewClass) {
		for (AnnouncementView view : announcementViews) {
			if (!viewClass.isInstance(view)) continue;
			if (view != flipper.getCurrentView()) {
				return view;
			}
		}
		return createAnnouncementView(viewClass);
	}
	
	/**
	 * Reflection requires a public constructor taking a Context. On any failure the exception is
	 * logged and null is returned.
	 */
	AnnouncementView createAnnouncementView(Class<? extends AnnouncementView> viewClass) {
		AnnouncementView view = null;
		try {
			view = viewClass.getConstructor(Context.class).newInstance(getActivity());
			view.setColors(getGatheringDesign().getColors());
			announcementViews.add(view);
			flipper.addView(view);
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return view;
	}
		
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        // Each loader gets its own id, which both registers the loader and keys its cursor in the
        // cursors map.
        messageLoaderId = generateLoaderId();
        getLoaderManager().initLoader(messageLoaderId, null, new AnnouncementLoader(getActivity()) {

			@Override
			public Loader<Cursor> onCreateLoader(int loaderId, Bundle params) {
		        // The constant 'message' column tags every row so the runnable can pick
		        // MessageView for it.
		        String columns[] = new String[]{"'message' as announcement_type", "_id", "subject", "time", "body"};
		        return new CursorLoader(
		        	context, 
		        	MessageProvider.getContentUri(getActiveGathering().getId(), getHomeFeature().getRotatingMessageLimit()), 
		        	columns, 
		        	"author_id IS NULL", 
		        	null, 
		        	null);
			}
        });
        tweetLoaderId = generateLoaderId();
        getLoaderManager().initLoader(tweetLoaderId, null, new AnnouncementLoader(getActivity()) {

			@Override
			public Loader<Cursor> onCreateLoader(int loaderId, Bundle params) {
				String columns[] = new String[]{"'tweet' as announcement_type", "tweet_id", "profile_image_url", "author_name", "screen_name", "text", "time"};
				return new CursorLoader(
					getActivity(),
					TweetProvider.getContentUri(getActiveGathering().getId()), 
					columns,
					null,
					null,
					null);
			}
        });
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		flipper = (ViewFlipper) inflater.inflate(R.layout.tweet_fragment, container, false);
		flipper.setInAnimation(getActivity(), android.R.anim.fade_in);
		flipper.setOutAnimation(getActivity(), android.R.anim.fade_out);
		return flipper;
	}

	@Override
	public void onPause() {
		// Removing the pending step keeps the rotation from touching views while the fragment is
		// paused.
		flipperHandler.removeCallbacks(flipperRunnable);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Posting rather than running directly lets the first step happen on the handler's thread
		// after resume completes.
		flipperHandler.post(flipperRunnable);
		super.onResume();
	}
	
	abstract class AnnouncementLoader implements LoaderManager.LoaderCallbacks<Cursor> {
		Context context;
		AnnouncementLoader(Context context) {
			this.context = context;
		}
		
		@Override
		public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
			// Any pending step is cancelled before the cursor is swapped, so it cannot run against
			// the old merge cursor. The post below restarts the cycle at the first row of the new
			// one.
			flipperHandler.removeCallbacks(flipperRunnable);
			cursors.put(cursorLoader.getId(), cursor);
			mergeCursor = new MergeCursor(
				new Cursor[]{
					cursors.get(messageLoaderId),
					cursors.get(tweetLoaderId)
				}
			);
			flipperHandler.post(flipperRunnable);
		}
	
		@Override
		public void onLoaderReset(Loader<Cursor> cursorLoader) {
			// Clearing the merge cursor means any later run of the runnable hides the flipper
			// until new data arrives.
			flipperHandler.removeCallbacks(flipperRunnable);
			mergeCursor = null;
		}
	}
	
	/**
	 * Shows a message's subject, time and body as plain text, and opens MessageActivity for that
	 * message when tapped.
	 */
	static class MessageView extends AnnouncementView implements View.OnClickListener {

		TextView timeField;
		TextView subjectField;
		TextView bodyField;
		long messageId;
		
		public MessageView(Context context) {
			super(context);
		}
		
		@Override
		protected void buildView() {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.message_announcement, this);
			view.setOnClickListener(this);
			subjectField = (TextView) view.findViewById(R.id.subject);
			timeField = (TextView) view.findViewById(R.id.time);
        	bodyField = (TextView) view.findViewById(R.id.body);        
		}

		@Override
		public void bindView(CursorHelper c) {
			// The id is stored so that onClick can open whichever message this reused view last
			// displayed.
			messageId = c.getLong("_id");
			String body = c.getString("body");
			subjectField.setText(c.getString("subject"));
			timeField.setText(c.getString("time"));
			// A null body clears the previous row's text from the reused view.
			bodyField.setText(body != null ? Html.fromHtml(body).toString() : null);
		}

		@Override
		public void onClick(View v) {
            Intent intent = new Intent(getContext(), MessageActivity.class);
            intent.putExtra("message_id", messageId);
            getContext().startActivity(intent);
		}

		@Override
		public void setColors(ColorMap colors) {
			// The background takes the design's "bg" colour, the subject the primary text colour
			// and the body the body text colour; the time field keeps its inflated colour.
			setBackgroundColor(colors.getColor("bg"));
			subjectField.setTextColor(colors.getColor(ColorMap.TextColor.PRIMARY.colorName));
			bodyField.setTextColor(colors.getColor(ColorMap.TextColor.BODY.colorName));
		}
	}
}
