/*
 * Adds a tappable row to an edit form that opens LanguageSelectionActivity instead of editing a
 * value. It keeps no state across save and restore, returns no field value, and reports
 * "full_name" as its column whatever name the constructor received. addAndBindView inflates the
 * row into the container found by viewGroupId. In edit mode, when the container already has
 * children, it first adds a divider wrapper, then wires the click handler and applies the design's
 * text colours.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenmebex.android.Activity;
import com.zenmebex.android.R;
import com.zenmebex.android.activities.LanguageSelectionActivity;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

import java.util.HashMap;
import java.util.Map;

public class LanguageSelectorFieldDescriptor extends EditFieldDescriptor {
    public LanguageSelectorFieldDescriptor(String columnName, int viewGroupId) {
        super(columnName, R.layout.edit_language_descriptor, viewGroupId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    @Override
    public Object getFieldValue() {
        // This field collects nothing from the user, so it always contributes null.
        return null;
    }

    @Override
    protected void bindView(final Context context, GatheringDesign gatheringDesign, View view, String value) {
        // The value argument is ignored; the whole row only acts as a button that launches
        // language selection.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent languageSelectionIntent = new Intent(context, LanguageSelectionActivity.class);
                context.startActivity(languageSelectionIntent);
            }
        });
    }

    @Override
    public boolean addAndBindView(
            final Context context,
            GatheringDesign gatheringDesign,
            ViewGroup parentView,
            CursorHelper cursorHelper,
            boolean isEditMode) {
        // The "edit" string is passed as the bound value, but this class's bindView never reads
        // it.
        String value = context.getResources().getString(R.string.edit);
        ViewGroup columnContainer = (ViewGroup) parentView.findViewById(viewGroupId);
        View fieldView = createView(LayoutInflater.from(context), columnContainer);
        // A divider goes in only between entries: it is skipped for the first child of the
        // container and whenever the form is not in edit mode.
        if (isEditMode && columnContainer.getChildCount() > 0) {
            LinearLayout viewWrapper = new LinearLayout(context);
            viewWrapper.setPadding(UI.px(context, 4), 0, UI.px(context, 4), 0);
            viewWrapper.setOrientation(LinearLayout.VERTICAL);
            // The divider is a plain View as wide as its parent, list_divider_height tall and
            // filled with the list_divider colour, wrapped in a padded vertical layout.
            int dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.list_divider_height);
            int dividerColor = context.getResources().getColor(R.color.list_divider);
            ViewGroup.LayoutParams dividerParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dividerHeight);
            View dividerView = new View(context);
            dividerView.setBackgroundColor(dividerColor);
            dividerView.setLayoutParams(dividerParams);
            viewWrapper.addView(dividerView);
            columnContainer.addView(viewWrapper);
        }
        bindView(context, gatheringDesign, fieldView, value);
        columnContainer.addView(fieldView);
        // The cast requires the app's Activity, whose gathering design supplies the colour
        // palette.
        Activity activity = (Activity) context;
        Map<Integer, ColorMap.TextColor> textColors = new HashMap<Integer, ColorMap.TextColor>();
        // The label takes the tertiary text colour and the edit label the action colour; any other
        // text view in the row is left as inflated.
        textColors.put(R.id.label, ColorMap.TextColor.TERTIARY);
        textColors.put(R.id.edit_label, ColorMap.TextColor.ACTION);
        UI.setTextColors(activity.getGatheringDesign().getColors(), fieldView, textColors);
        // It returns true unconditionally, because the row is added whatever the data holds.
        return true;
    }

    @Override
    public String getColumnName() {
        // This fixed column name overrides the columnName passed to the constructor.
        return "full_name";
    }
}
