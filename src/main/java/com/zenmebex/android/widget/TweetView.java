/*
 * Renders one tweet as a vertical card: a clickable header with avatar, author name, handle and a
 * logo image, then the HTML tweet body, then a footer with the time and Reply, Retweet and
 * Favorite actions. buildView creates every child view and has to run before bindView, setColors
 * or setBackgroundColor, since those write to the fields it fills. bindView copies one cursor row
 * into the views and stores the tweet id and screen name, which the click handlers read at tap
 * time to build the URLs they open. setColors applies one body color to all text and passes the
 * background on, so icons swap between light and dark variants.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;
import java.util.List;

public class TweetView extends AnnouncementView {

	WebImageView avatarView;
	TextView nameView;
	TextView usernameView;
	TextView textView;
	TextView timeView;
	ImageView logoView;
	/**
	 * Holds the three footer actions in the order they are built; setBackgroundColor and setColors
	 * walk it, so it stays null until buildView runs.
	 */
	List<TweetActionView> tweetActions;
	/**
	 * Set only by bindView; the time and action click handlers do nothing while it is null.
	 */
	String tweetId;
	String username;



	public String getTweetId() {
		return tweetId;
	}

	public String getUsername() {
		return username;
	}

	public TweetView(Context context) {
		super(context);
	}

	/**
	 * Besides painting the card, this picks the logo variant from the lightness of the color and
	 * forwards the color to each action so its icon matches.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);

		logoView.setImageResource(UI.isLightColor(color) ? R.drawable.twitter_bird_light : R.drawable.twitter_bird_dark);
		for (TweetActionView tweetAction : tweetActions) {
			tweetAction.setBackgroundColor(color);
		}
	}

	@Override
	protected void buildView() {
		final LinearLayout headerView = new LinearLayout(getContext());
		headerView.setOrientation(LinearLayout.HORIZONTAL);
		// The whole header opens the author's profile page, but only once a username has been
		// bound.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getUsername() != null) {
					getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://twitter.com/%s", getUsername())))
					);
				}
			}
		});
		this.addView(headerView);

		avatarView = new WebImageView(getContext());
		avatarView.setLayoutParams(new LinearLayout.LayoutParams(UI.px(getContext(), 36), UI.px(getContext(), 36)));
		headerView.addView(avatarView);

		final LinearLayout authorNameView = new LinearLayout(getContext());
		// Zero width with weight 1 lets the name column take all the space the avatar and logo
		// leave, which pushes the logo to the right edge.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		authorNameView.setLayoutParams(params);
		authorNameView.setOrientation(LinearLayout.VERTICAL);
		authorNameView.setPadding(UI.px(getContext(), 5), 0, 0, 0);
		headerView.addView(authorNameView);

		// Added after the name column so the logo ends up last in the horizontal header.
		addTwitterLogo(headerView);

		nameView = new TextView(getContext());
		nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		nameView.setTextColor(Color.BLACK);
		nameView.setTypeface(null, Typeface.BOLD);
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		authorNameView.addView(nameView);

		usernameView = new TextView(getContext());
		usernameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// ARGB value for black at about half opacity, so the handle reads lighter than the bold
		// name until setColors replaces it.
		usernameView.setTextColor(0x7f000000);
		usernameView.setTypeface(null, Typeface.BOLD);
		usernameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		authorNameView.addView(usernameView);

		textView = new TextView(getContext());
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(textView);

		final LinearLayout footer = new LinearLayout(getContext());
		footer.setGravity(Gravity.CENTER_VERTICAL);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(footer);

		timeView = new TextView(getContext());
		// The time uses the same weight trick as the name column, so it fills the footer and the
		// actions sit packed at its right end.
		params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		timeView.setLayoutParams(params);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		timeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are needed because the status URL contains the screen name and the
				// tweet id; for example, user abc and id 42 give the path abc/status/42.
				if (getUsername() != null && getTweetId() != null) {
					getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://twitter.com/%s/status/%s", getUsername(), getTweetId())))
					);
				}
			}
		});
		footer.addView(timeView);

		// Each action's URL format has one %s that its click handler fills with the tweet id; the
		// two drawables are the icon variants for light and dark backgrounds.
		tweetActions = new ArrayList<TweetActionView>();
		tweetActions.add(new TweetActionView(getContext(), "Reply", "https://twitter.com/intent/tweet?in_reply_to=%s", R.drawable.reply_black, R.drawable.reply_white));
		tweetActions.add(new TweetActionView(getContext(), "Retweet", "https://twitter.com/intent/retweet?tweet_id=%s", R.drawable.retweet_black, R.drawable.retweet_white));
		tweetActions.add(new TweetActionView(getContext(), "Favorite", "https://twitter.com/intent/favorite?tweet_id=%s", R.drawable.favorite_black, R.drawable.favorite_white));
		for (TweetActionView tweetAction : tweetActions) {
			footer.addView(tweetAction);
		}
	}

	@Override
	public void bindView(CursorHelper cursorHelper) {
		// Reads one row by column name; the stored tweet id and screen name are what the click
		// handlers use later, so rebinding a reused view points its links at the new tweet.
		tweetId = cursorHelper.getString("tweet_id");
		avatarView.setImageURL(cursorHelper.getString("profile_image_url"));
		nameView.setText(cursorHelper.getString("author_name"));
		setUsername(cursorHelper.getString("screen_name"));
		setText(cursorHelper.getString("text"));
		timeView.setText(cursorHelper.getString("time"));
	}

	@Override
	public void setColors(ColorMap colors) {
		// One body color drives all text, including the link color in the tweet body, so links are
		// not styled apart from plain text.
		int bodyColor = colors.getColor(ColorMap.TextColor.BODY.colorName);

		// This goes through the override above, so the logo and action icons are switched for the
		// new background as well.
		setBackgroundColor(colors.getColor("bg"));
		nameView.setTextColor(bodyColor);
		usernameView.setTextColor(bodyColor);
		textView.setTextColor(bodyColor);
		textView.setLinkTextColor(bodyColor);
		timeView.setTextColor(bodyColor);

		for (TweetActionView tweetAction : tweetActions) {
			tweetAction.setTextColor(bodyColor);
		}
	}

	/**
	 * The logo starts with the light-named image, and setBackgroundColor replaces it once a color
	 * is known. Tapping it opens the Twitter home page whatever tweet is bound.
	 */
	void addTwitterLogo(ViewGroup header) {
		logoView = new ImageView(getContext());
		logoView.setLayoutParams(new LinearLayout.LayoutParams(UI.px(getContext(), 36), UI.px(getContext(), 36)));
		logoView.setImageResource(R.drawable.twitter_bird_light);

		logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/"))
				);
			}
		});


		header.addView(logoView);

	}

	/**
	 * Keeps the raw name for building URLs and shows it with a leading @ sign.
	 */
	void setUsername(String username) {
		this.username = username;
		usernameView.setText(String.format("@%s", username));
	}

	/**
	 * The tweet text is parsed as HTML, so its anchors become link spans, and LinkMovementMethod
	 * makes those spans respond to taps. The movement method is cleared before the new text is set
	 * and restored after it.
	 */
	void setText(String text) {
		textView.setMovementMethod(null);
		textView.setText(Html.fromHtml(text));
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Footer button that pairs an icon with a label, opens its action URL for the current tweet
	 * id, and swaps icon variants according to background lightness.
	 */
	private class TweetActionView extends LinearLayout {
		int iconDarkDrawable;
		int iconLightDrawable;
		ImageView iconView;
		TextView labelView;

		public TweetActionView(Context context, final String label, final String actionUrl, int iconDarkDrawable, int iconLightDrawable) {
			super(context);

			this.iconDarkDrawable = iconDarkDrawable;
			this.iconLightDrawable = iconLightDrawable;

			setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			setGravity(Gravity.CENTER_VERTICAL);
			setPadding(UI.px(getContext(), 5), 0, 0, 0);
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the outer view's tweet id at tap time, not at construction, so one
					// action view serves every tweet later bound to its card.
					if (getTweetId() != null) {
						getContext().startActivity(
								new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(actionUrl, getTweetId())))
						);
					}
				}
			});
			
			iconView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UI.px(getContext(), 14), UI.px(getContext(), 14));
			params.rightMargin = UI.px(getContext(), 2);
			iconView.setLayoutParams(params);
			// Starts with the dark icon, which is the one setBackgroundColor picks for light
			// backgrounds.
			iconView.setImageResource(iconDarkDrawable);
			addView(iconView);

			labelView = new TextView(context);
			labelView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			labelView.setText(label);
			addView(labelView);
		}

		public void setTextColor(int textColor) {
			labelView.setTextColor(textColor);
		}

		@Override
		public void setBackgroundColor(int color) {
			super.setBackgroundColor(color);
			// A light background gets the dark icon and a dark background gets the light one,
			// which keeps the icon in contrast.
			iconView.setImageResource(UI.isLightColor(color) ? iconDarkDrawable : iconLightDrawable);
		}
	}
}
