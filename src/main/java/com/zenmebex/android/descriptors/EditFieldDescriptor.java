package com.zenmebex.android.descriptors;

import android.os.Bundle;

/**
 * A row of an edit form, which keeps its state across a restore and gives the edited value.
 */
public abstract class EditFieldDescriptor extends FieldDescriptor {

    public EditFieldDescriptor(String columnName, int layoutResId, int viewGroupId) {
        super(columnName, layoutResId, viewGroupId);
    }

    public abstract void onSaveInstanceState(Bundle outState);

    /**
     * Reads back what onSaveInstanceState wrote into the same bundle.
     */
    public abstract void onRestoreInstanceState(Bundle savedInstanceState);

    public abstract Object getFieldValue();
}
