package com.zenmebex.android.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.zenmebex.android.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager, one per action bar tab, kept in step both ways. The selected position
 * is kept in the preferences under the feature's key ("<featureType>TabPosition"), except for the
 * selections the action bar makes by itself while the tabs are built (see addTab).
 */
public class TabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
    static final int AUTOMATIC_SELECTIONS = 2;
    /**
     * Shared by every adapter and never reset, so ids stay unique for the whole process.
     */
    static long nextTabId;

    final Activity activity;
    final ActionBar actionBar;
    final ViewPager viewPager;
    final String tabPositionKey;
    final List<TabInfo> tabs = new ArrayList<>();
    public int tabSelectCount;

    static final class TabInfo {
        final long id = nextTabId++;
        final Class<?> fragmentClass;
        final Bundle args;

        TabInfo(Class<?> fragmentClass, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    public TabsAdapter(Activity activity, ViewPager viewPager, String featureType) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.actionBar = activity.getSupportActionBar();
        this.viewPager = viewPager;
        // One key per feature: featureType "posts" gives "postsTabPosition".
        this.tabPositionKey = featureType + "TabPosition";
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * The action bar selects the first tab as it is added, or, out of tabs mode, as tabs mode is
     * set; and it selects it again when tabs mode is set once more. Those are the automatic
     * selections counted in tabSelectCount.
     */
    public void addTab(ActionBar.Tab tab, Class<?> fragmentClass, Bundle args) {
        if (tabs.isEmpty() && actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
            tabSelectCount++;
        }
        tabs.add(new TabInfo(fragmentClass, args));
        // The pager learns of the new page before the action bar adds the tab, since adding it can
        // select it, and onTabSelected then moves the pager to that position.
        notifyDataSetChanged();
        tab.setTabListener(this);
        actionBar.addTab(tab);
    }

    public void clearTabs() {
        tabs.clear();
        actionBar.removeAllTabs();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        return Fragment.instantiate(activity, info.fragmentClass.getName(), info.args);
    }

    /**
     * Each tab's page has its own id, so rebuilt tabs get new pages rather than the old ones.
     */
    @Override
    public long getItemId(int position) {
        return tabs.get(position).id;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every page on each change and ask again, so cleared
        // and rebuilt tabs never keep their old pages.
        return POSITION_NONE;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        tabSelectCount++;
        // Setting the pager calls back into onPageSelected; the tab is already selected, so that
        // goes to onTabReselected, which does nothing, and the listeners do not loop.
        viewPager.setCurrentItem(tab.getPosition());
        // Saved only once the automatic selections have passed, so building the tabs does not
        // overwrite the saved position.
        if (tabSelectCount > AUTOMATIC_SELECTIONS) {
            activity.getGDApplication().getPreferences().putInt(tabPositionKey, tab.getPosition());
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager tells of its page as a tab is added, before the action bar holds that tab.
        if (position < actionBar.getTabCount()) {
            // Moves the action bar to a page the user swiped to.
            actionBar.setSelectedNavigationItem(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
