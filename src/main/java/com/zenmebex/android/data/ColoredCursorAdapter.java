/*
 * Cursor adapter for StaticListView rows that applies design colours before the usual
 * column-to-view binding. textColors maps a view id in the row to a text colour role, and
 * UI.setTextColors applies it from the ColorMap on every bind.
 */
package com.zenmebex.android.data;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.ColorMap.TextColor;
import com.zenmebex.android.util.UI;
import com.zenmebex.android.widget.StaticListView;

import java.util.Map;

/**
 * A cursor adapter that colours each row's text views by id before binding them.
 */
public class ColoredCursorAdapter extends StaticListView.SimpleCursorAdapter {
    final ColorMap colors;
    /**
     * Keys are view ids in the row layout; values are the colour roles to apply to those views.
     */
    final Map<Integer, TextColor> textColors;

    public ColoredCursorAdapter(ColorMap colors, Map<Integer, TextColor> textColors, Context context, int layout, Cursor c, String[] from, int[] to) {
        // The flags are 0, so the adapter registers no content observer on the cursor.
        super(context, layout, c, from, to, 0);
        this.colors = colors;
        this.textColors = textColors;
    }

    public ColoredCursorAdapter(ColorMap colors, Map<Integer, TextColor> textColors, Context context, int layout, String[] from, int[] to) {
        // Starts with no cursor; rows appear only once one is supplied.
        this(colors, textColors, context, layout, null, from, to);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Colours are applied before super binds the column values, on every bind, so recycled
        // rows are recoloured too.
        UI.setTextColors(colors, view, textColors);
        super.bindView(view, context, cursor);
    }
}
