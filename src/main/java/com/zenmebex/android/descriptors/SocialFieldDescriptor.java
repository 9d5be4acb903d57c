/*
 * Shows a labelled row with the posts icon, in the action text colour, that always reads "Posts
 * and Comments" and opens a member's social feed when tapped. bindView receives the member id as
 * its value, keeps it for the click handler and passes the fixed title to the parent for display.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zenmebex.android.R;
import com.zenmebex.android.activities.MemberActivity;
import com.zenmebex.android.activities.SocialFeedActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;

public class SocialFieldDescriptor extends LabeledTextFieldDescriptor {

	public SocialFieldDescriptor(
		String columnName,
		int titleResId,
	    int viewGroupId,
	    boolean visibleWhenEmpty) {
		super(columnName, titleResId, viewGroupId, visibleWhenEmpty, R.drawable.icon_posts);
		textColor = ColorMap.TextColor.ACTION;
	}
	
	@Override
    protected void bindView(final Context context, GatheringDesign gatheringDesign, View view, final String value) {
		String buttonTitle = "Posts and Comments";
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only a context whose exact class is MemberActivity navigates, and subclasses do
            	// not count; anywhere else the tap does nothing. The value must parse as a long
            	// when tapped.
            	if (context.getClass() == MemberActivity.class) {
            		Intent intent = new Intent(context, SocialFeedActivity.class);
            		intent.putExtra("entity_id", Long.parseLong(value));
            		intent.putExtra("feature_kind", "members");
            		context.startActivity(intent);
            	}
            }
        });
	    // The parent renders buttonTitle, not value, so the raw id never appears on screen.
	    super.bindView(context, gatheringDesign, view, buttonTitle);
	}
}
