package com.zenmebex.android.descriptors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.CursorHelper;

/**
 * One row of a profile: a column of the entity's row, shown in its own layout inside the view
 * group with the given id.
 */
public abstract class FieldDescriptor {
    final String columnName;
    final int layoutResId;
    protected final int viewGroupId;

    public FieldDescriptor(String columnName, int layoutResId, int viewGroupId) {
        this.columnName = columnName;
        this.layoutResId = layoutResId;
        this.viewGroupId = viewGroupId;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * attachToRoot is false: the parent's layout params are applied but the view is not added, so
     * the caller adds it, as addAndBindView does after binding.
     */
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(layoutResId, parent, false);
    }

    /**
     * value is the column's text from the current row and may be null or empty when the row is
     * shown anyway.
     */
    protected abstract void bindView(Context context, GatheringDesign gatheringDesign, View view, String value);

    /**
     * Adds the row under parentView's view group; false when it was not added.
     */
    public abstract boolean addAndBindView(Context context, GatheringDesign gatheringDesign, ViewGroup parentView,
                                           CursorHelper cursorHelper, boolean isEditMode);
}
