/*
 * Base for screens whose action bar tabs are built from database rows. A subclass calls
 * setupTabMode once the layout and action bar exist. updateTabs then queries a cursor through
 * queryTabs, turns each distinct tab_identifier into a tab whose fragment class and arguments the
 * subclass supplies, and watches the cursor with a ContentObserver. A change rebuilds the tabs at
 * once while the activity is active; otherwise dataChanged makes onResume rebuild them. The
 * selected tab survives recreation through the saved state and can also come back from a
 * per-feature preference.
 */
package com.zenmebex.android.activities;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenmebex.android.R;
import com.zenmebex.android.data.configuration.ColorMap;
import com.zenmebex.android.util.PreferencesHelper;
import com.zenmebex.android.util.TabsAdapter;
import com.zenmebex.android.util.UI;

import java.util.ArrayList;

public abstract class TabbedActivity extends FeatureActivity {

    ViewPager viewPager;
    TabsAdapter tabsAdapter;
    /**
     * This observer is registered only on the current tabCursor, and updateTabs and onDestroy
     * unregister it before closing that cursor.
     */
    ContentObserver contentObserver;
    boolean dataChanged = false;
    Cursor tabCursor;
    /**
     * Set once in onCreate from getDeviceDefaultOrientation; updateTabs uses it to choose the tab
     * text colour.
     */
    int screenOrientation;

    /**
     * Holds the identifiers already added during the current rebuild, so duplicate rows can be
     * skipped.
     */
    ArrayList<String> tabIdentifiers = new ArrayList<>();

    public TabbedActivity(long featureTypeId, String featureKind, boolean isEntity) {
        super(featureTypeId, featureKind, isEntity);
    }

    public TabbedActivity(String featureType, boolean multiplePages) {
        super(featureType, multiplePages);
    }

    abstract Cursor queryTabs();

    abstract Class<? extends Fragment> getTabFragmentClass(String tabIdentifier, String tabTitle);

    abstract Bundle getTabFragmentArgs(String tabIdentifier, String tabTitle, Cursor tabCursor);

    protected String getMessageForEmptyTabs() {
        return getString(R.string.no_items);
    }

    protected Class getNullTabClass() {
        return NullTabFragment.class;
    }

    /**
     * Used as the only tab when the query returns no rows; it shows its "message" argument in the
     * design's body text colour.
     */
    public static class NullTabFragment extends com.zenmebex.android.Fragment {
        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.null_tab_fragment, container, false);
            TextView tv = (TextView) view.findViewById(android.R.id.empty);
            tv.setText(getArguments().getString("message"));
            UI.setTextColor(getGatheringDesign().getColors(), tv, ColorMap.TextColor.BODY);
            return view;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        screenOrientation = getDeviceDefaultOrientation();
        super.onCreate(savedInstanceState);
    }

    @Override protected void onPause() {
        // Clearing the flag on pause means onResume rebuilds only for changes that arrive after
        // this point, since a change while paused sets it again.
        dataChanged = false;
        super.onPause();
    }

    @Override protected void onResume() {
        if (dataChanged) updateTabs();

        super.onResume();
    }

    @Override protected void onDestroy() {
        if (tabCursor != null && !tabCursor.isClosed()) {
            tabCursor.unregisterContentObserver(contentObserver);
            tabCursor.close();
        }
        super.onDestroy();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // setupTabMode restores this only when the rebuilt tabs are in tab mode and there is at
        // least one tab.
        outState.putInt("position", actionBar.getSelectedNavigationIndex());
    }

    String tabPositionIdentifier() {
        // For example, a featureType of "posts" yields the key "postsTabPosition".
        return featureType + "TabPosition";
    }

    protected void setupTabMode(final Bundle savedInstanceState) {
        contentObserver = new ContentObserver();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabsAdapter = createTabsAdapter();

        // Setup tabs
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // With no rows this switches to standard mode, which is why the restore below checks the
        // mode again.
        updateTabs();

        if (savedInstanceState != null && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && tabsAdapter.getCount() > 0) {
            actionBar.setSelectedNavigationItem(savedInstanceState.getInt("position", 0));
        }
    }

    protected void selectSavedTab() {
        int savedTabPosition = 0;
        PreferencesHelper preferencesHelper = getGDApplication().getPreferences();
        if (featureType != null) {
            savedTabPosition = preferencesHelper.getInt(tabPositionIdentifier());
        }
        // A stored 0 is ignored, and so is an index at or past the tab count: a stored 3 with
        // three tabs selects nothing.
        if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS && savedTabPosition > 0 && savedTabPosition < tabsAdapter.getCount() && tabsAdapter.getCount() > 0) {
            actionBar.setSelectedNavigationItem(savedTabPosition);
        }
    }

    protected TabsAdapter createTabsAdapter() {
        return new TabsAdapter(this, viewPager, featureType);
    }

    protected void updateNavigationMode(boolean isTabs) {
        if (isTabs) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        } else {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }
    }

    void updateTabs() {
        // Releasing the previous cursor and its observer ensures only changes to the new query
        // trigger rebuilds.
        if (tabCursor != null && !tabCursor.isClosed()) {
            tabCursor.unregisterContentObserver(contentObserver);
            tabCursor.close();
        }
        tabCursor = queryTabs();

        tabsAdapter.clearTabs();

        tabIdentifiers.clear();

        // With no rows there is a single placeholder tab and standard navigation, so no tab bar
        // shows.
        if (tabCursor.getCount() == 0) {
            Bundle args = new Bundle(1);
            args.putString("message", getMessageForEmptyTabs());
            tabsAdapter.addTab(actionBar.newTab(), getNullTabClass(), args);
            updateNavigationMode(false);
        } else {
            while (tabCursor.moveToNext()) {
                String tabIdentifier = tabCursor.getString(tabCursor.getColumnIndex("tab_identifier"));
                String tabLabel = tabCursor.getString(tabCursor.getColumnIndex("tab_label"));

                int tabTextColor;

                switch (screenOrientation) {
                    // Landscape uses white tab text; any other orientation uses the design's
                    // button text colour.
                    case Configuration.ORIENTATION_LANDSCAPE:
                        tabTextColor = getResources().getColor(R.color.white);
                        break;
                    default:
                        tabTextColor = getGatheringDesign().getColors().getColor(ColorMap.TextColor.BUTTON.colorName);
                }

                // When several rows share a tab_identifier, only the first becomes a tab, so its
                // label and arguments are the ones used.
                if (!tabIdentifiers.contains(tabIdentifier)) {
                    tabIdentifiers.add(tabIdentifier);
                    ActionBar.Tab tab = actionBar.newTab().setText(tabLabel);
                    tab.setCustomView(R.layout.tab_layout);
                    TextView tv = ((TextView) tab.getCustomView().findViewById(android.R.id.tabcontent));
                    tv.setText(tabLabel);
                    tv.setTextColor(tabTextColor);

                    // getTabFragmentArgs receives the cursor positioned on this row, so it can
                    // read further columns from it.
                    tabsAdapter.addTab(
                        tab,
                        getTabFragmentClass(tabIdentifier, tabLabel),
                        getTabFragmentArgs(tabIdentifier, tabLabel, tabCursor)
                    );
                }
            }
            updateNavigationMode(true);
            selectSavedTab();
        }
        // Registered after the rows are read, so the next change to this cursor calls onChange.
        tabCursor.registerContentObserver(contentObserver);
    }

    public int getDeviceDefaultOrientation() {
        WindowManager manager = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // This compares the current display size: 1080×1920 gives portrait, 1920×1080 gives
        // landscape, and a square display counts as landscape.
        return (height > width) ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    class ContentObserver extends android.database.ContentObserver {

        public ContentObserver() {
            // The Handler binds to the thread that constructs the observer, so onChange is
            // delivered on that thread.
            super(new Handler());
        }

        @Override public void onChange(boolean selfChange) {
            tabsAdapter.tabSelectCount = 0;
            dataChanged = true;
            // While the activity is not active only the flag is set, and onResume rebuilds.
            if (isActivityActive()) {
                updateTabs();
            }
        }
    }
}
