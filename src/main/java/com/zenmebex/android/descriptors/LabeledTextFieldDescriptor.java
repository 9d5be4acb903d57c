/*
 * Shows one column of the current cursor row as a labeled text row. addAndBindView reads the value
 * by column name and skips the row when the value is empty, unless visibleWhenEmpty is set.
 * Otherwise it inflates the fixed labeled-text layout for the container named by viewGroupId,
 * fills it through bindView, and attaches it. The title is always coloured TERTIARY and the value
 * by textColor.
 */
package com.zenmebex.android.descriptors;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

/**
 * A row with an icon, a title and the column's value as text in textColor.
 */
public class LabeledTextFieldDescriptor extends FieldDescriptor {
    final int titleResId;
    final boolean visibleWhenEmpty;
    final int iconResId;
    /**
     * Protected, so a subclass may set another colour; bindView reads it at each call, so it must
     * be set before addAndBindView runs.
     */
    protected ColorMap.TextColor textColor = ColorMap.TextColor.BODY;

    public LabeledTextFieldDescriptor(String columnName, int titleResId, int viewGroupId, boolean visibleWhenEmpty, int iconResId) {
        super(columnName, R.layout.labeled_text_descriptor, viewGroupId);
        this.titleResId = titleResId;
        this.visibleWhenEmpty = visibleWhenEmpty;
        this.iconResId = iconResId;
    }

    @Override
    protected void bindView(Context context, GatheringDesign gatheringDesign, View view, String value) {
        ColorMap colors = gatheringDesign.getColors();
        TextView label = (TextView) view.findViewById(R.id.label);
        TextView valueView = (TextView) view.findViewById(R.id.value);
        label.setText(titleResId);
        valueView.setText(value);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconResId);
        UI.setTextColor(colors, label, ColorMap.TextColor.TERTIARY);
        UI.setTextColor(colors, valueView, textColor);
    }

    @Override
    public boolean addAndBindView(Context context, GatheringDesign gatheringDesign, ViewGroup parentView,
                                  CursorHelper cursorHelper, boolean isEditMode) {
        String value = cursorHelper.getString(getColumnName());
        // TextUtils.isEmpty treats a null column the same as a zero-length one. Either hides the
        // row unless visibleWhenEmpty is set, in which case the row shows with no value text.
        if (TextUtils.isEmpty(value) && !visibleWhenEmpty) {
            return false;
        }
        // The row is inflated against this container so its layout params fit, but it is attached
        // by addView only after bindView has filled it.
        ViewGroup columnContainer = (ViewGroup) parentView.findViewById(viewGroupId);
        View fieldView = createView(LayoutInflater.from(context), columnContainer);
        bindView(context, gatheringDesign, fieldView, value);
        columnContainer.addView(fieldView);
        return true;
    }
}
