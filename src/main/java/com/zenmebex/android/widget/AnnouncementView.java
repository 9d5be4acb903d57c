package com.zenmebex.android.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.CursorHelper;
import com.zenmebex.android.util.UI;

/**
 * One announcement on the home screen, built once and bound to each row it shows.
 */
public abstract class AnnouncementView extends LinearLayout {

    public AnnouncementView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        // 8dp on every side, converted to pixels for the device.
        int padding = UI.px(context, 8);
        setPadding(padding, padding, padding, padding);
        // Called from the constructor, before the subclass's field initialisers have run, so
        // buildView must not rely on them.
        buildView();
    }

    protected abstract void buildView();

    public abstract void bindView(CursorHelper cursorHelper);

    public abstract void setColors(ColorMap colors);
}
