/*
 * Shows every adapter row directly inside this LinearLayout instead of a scrolling list,
 * rebuilding all children each time the adapter reports a change. setAdapter registers an
 * AdapterDataSetObserver and fires it once at once; onChanged then lays out an optional header,
 * the rows (each wrapped in a layout that forwards clicks to the listener), divider lines between
 * them and an optional footer. Header, footer, divider color and row cap are read only during a
 * rebuild, so they take effect when set before setAdapter or before a later data change. The
 * nested SimpleCursorAdapter re-resolves its column indices whenever its cursor is swapped.
 */
package com.zenmebex.android.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmebex.android.Activity;
import com.zenmebex.android.Application;
import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.AppConfiguration;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringConfiguration;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.util.UI;

public class StaticListView extends LinearLayout {

    public interface OnListItemClickListener {
        public void onListItemClick(StaticListView l, View v, int position, long id);
    }

    OnListItemClickListener onItemClickListener;
    DataSetObserver dataSetObserver;
    ListAdapter adapter;
    String headerTitle;
    View footer;
    /**
     * Caps how many rows are built; Integer.MAX_VALUE means all of them.
     */
    int maxCountToShow = Integer.MAX_VALUE;
    int headerIconId;
    /**
     * -1 keeps the list_divider resource color.
     */
    int dividerOverride = -1;
    ColorMap colors;

    public StaticListView(Context context) {
        super(context);
    }

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerColorOverride(int color) {
        this.dividerOverride = color;
    }

    public void setMaxCountToShow(int max) {
        maxCountToShow = max;
    }

    /**
     * The old footer is detached if attached; the new one appears only on the next rebuild, after
     * the rows, or alone as the empty view when the adapter has no rows.
     */
    public void setFooter(View footer) {
        if (this.footer != null && this.footer.getParent() != null) {
            removeView(this.footer);
        }
        this.footer = footer;
    }

    /**
     * Assumes the context is the app's Activity subclass; any other context throws
     * ClassCastException here and in every getter below that builds on it.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }

    public Application getGDApplication() {
        return (Application) getActivity().getApplication();
    }

    protected AppConfiguration getAppConfiguration() {
        return getGDApplication().getAppConfiguration();
    }

    protected Gathering getGathering() {
        return getGDApplication().getActiveGathering();
    }

    protected GatheringConfiguration getGatheringConfiguration() {
        return getGathering().getConfiguration();
    }

    protected GatheringDesign getGatheringDesign() {
        return getGathering().getDesign();
    }

    /**
     * Stored for the next rebuild; a non-null title shows the header, and then colors must be
     * non-null because its "header" color is read to choose the text tint.
     */
    public void setHeaderAndBorder(String title, ColorMap colors, int headerIconId) {
        headerTitle = title;
        this.colors = colors;
        this.headerIconId = headerIconId;
    }

    /**
     * One observer is kept and moved from the old adapter to the new one, so only the current
     * adapter triggers rebuilds; calling onChanged directly builds the rows without waiting for a
     * change.
     */
    public void setAdapter(ListAdapter adapter) {
        if (dataSetObserver == null) {
            dataSetObserver = new AdapterDataSetObserver();
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        this.adapter.registerDataSetObserver(dataSetObserver);
        // Fire initial change.
        dataSetObserver.onChanged();
    }

    public void setOnItemClickListener(OnListItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Null when there is no adapter or the position is negative; other positions go straight to
     * the adapter.
     */
    public Object getItemAtPosition(int position) {
        return (adapter != null && position >= 0) ? adapter.getItem(position) : null;
    }

    /**
     * Each call discards every child and recreates it, passing a null convertView, so no row views
     * are recycled.
     */
    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            removeAllViews();
            final int count = adapter.getCount();
            // With no rows the header and dividers are skipped and the footer, if set, is the only
            // child.
            if (count <= 0) {
                if (footer != null) { // Empty View
                    addView(footer);
                }
            } else {
                if (headerTitle != null) {
                    LinearLayout headerLayout = new LinearLayout(getContext());
                    headerLayout.setOrientation(LinearLayout.HORIZONTAL);
                    headerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    headerLayout.setMinimumHeight(28);

                    ImageView iv = new ImageView(getContext());
                    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                    params.width = UI.px(getContext(), 28);
                    params.height = UI.px(getContext(), 28);
                    params.gravity = Gravity.CENTER;
                    iv.setLayoutParams(params);
                    iv.setPadding(UI.px(getContext(), 5), 5, 0, UI.px(getContext(), 2));
                    iv.setImageResource(headerIconId);
                    headerLayout.addView(iv);

                    UI.addHeaderStyle(headerLayout, colors);

                    TextView title = new TextView(getContext());
                    title.setTextSize(16);
                    title.setText(headerTitle);
                    title.setPadding(UI.px(getContext(), 8), UI.px(getContext(), 4), 0, UI.px(getContext(), 4));
                    // Light header backgrounds get gray text and icon tint, dark ones white, for
                    // contrast.
                    if (UI.isLightColor(colors.getColor("header"))) {
                        title.setTextColor(getResources().getColor(R.color.gray));
                        iv.setColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        title.setTextColor(getResources().getColor(R.color.white));
                        iv.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                    headerLayout.addView(title);

                    addView(headerLayout);
                }
                int listDividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_height);
                int dividerColor = getResources().getColor(R.color.list_divider);
                if (dividerOverride != -1) {
                    dividerColor = dividerOverride;
                }
                ViewGroup.LayoutParams sepParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, listDividerHeight);
                // Rows stop at the smaller of count and maxCountToShow, with a divider before
                // every row but the first: count 10 and max 3 gives rows 0, 1, 2 and two dividers,
                // plus one more divider before a footer.
                for (int i = 0; i < count && i < maxCountToShow; i++) {
                    // Copied into a final local so each click listener keeps its own row index.
                    final int position = i;
                    if (position > 0) {
                        View separatorLine = new View(getContext());
                        separatorLine.setId(R.id.separator_line);
                        separatorLine.setBackgroundColor(dividerColor);
                        separatorLine.setLayoutParams(sepParams);
                        addView(separatorLine);
                    }
                    LinearLayout itemLayout = new LinearLayout(getContext());
                    itemLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                // The id is looked up when the click happens, from whatever
                                // adapter the view holds then.
                                onItemClickListener.onListItemClick(StaticListView.this, v, position, adapter.getItemId(position));
                            }
                        }
                    });
                    addView(itemLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
                    View view = adapter.getView(i, null, StaticListView.this);
                    itemLayout.addView(view);
                }
                if (footer != null) {
                    View separatorLine = new View(getContext());
                    separatorLine.setId(R.id.separator_line);
                    separatorLine.setBackgroundColor(dividerColor);
                    separatorLine.setLayoutParams(sepParams);
                    addView(separatorLine);
                    addView(footer);
                }
            }
        }
    }

    /**
     * Keeps the column names given at construction so their indices can be recomputed for each new
     * cursor.
     */
    public static class SimpleCursorAdapter extends android.support.v4.widget.SimpleCursorAdapter {
        final String[] originalFrom;

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            this(context, layout, c, from, to, 0);
        }

        public SimpleCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
            this.originalFrom = from;
        }

        /**
         * Resolves each stored name to its index in the new cursor before the base class takes it,
         * reusing mFrom when the length matches; a missing column makes getColumnIndexOrThrow
         * throw IllegalArgumentException. For from {"name", "date"} and a cursor ordered date,
         * name, mFrom becomes {1, 0}. A null cursor clears mFrom.
         */
        @Override
        public Cursor swapCursor(Cursor c) {
            if (c != null) {
                int colCount = originalFrom.length;
                if (mFrom == null || mFrom.length != colCount) {
                    mFrom = new int[colCount];
                }
                for (int i = 0; i < colCount; i++) {
                    mFrom[i] = c.getColumnIndexOrThrow(originalFrom[i]);
                }
            } else {
                mFrom = null;
            }
            return super.swapCursor(c);
        }
    }
}
