/*
 * Subclass of the platform ViewFlipper with only the (Context, AttributeSet) constructor, the one
 * used when it is inflated from layout XML.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewFlipper extends android.widget.ViewFlipper {

    public ViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
