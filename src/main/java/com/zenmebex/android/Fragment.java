/*
 * Base fragment that reaches the active gathering, its design and its home feature through the
 * hosting Activity, and hands out loader ids from one process-wide counter.
 */
package com.zenmebex.android;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringDesign;
import com.zenmebex.android.data.configuration.HomeFeature;

import java.util.concurrent.atomic.AtomicInteger;

public class Fragment extends android.support.v4.app.Fragment {

    /**
     * Starts at 0, so the first id handed out is 1; it is shared with SupportListFragment.
     */
    static final AtomicInteger LOADER_IDS = new AtomicInteger();

    /**
     * Ids are unique across the app, so two loaders of one fragment never share one.
     */
    public static int generateLoaderId() {
        return LOADER_IDS.incrementAndGet();
    }

    public Gathering getActiveGathering() {
        // The host must be a com.zenmebex.android.Activity, or this cast throws
        // ClassCastException.
        return ((Activity) getActivity()).getActiveGathering();
    }

    public GatheringDesign getGatheringDesign() {
        return getActiveGathering().getDesign();
    }

    public HomeFeature getHomeFeature() {
        return getActiveGathering().getConfiguration().getHomeFeature();
    }
}
