/*
 * List fragment counterpart of Fragment, giving the same gathering and design lookups through the
 * hosting Activity.
 */
package com.zenmebex.android;

import android.support.v4.app.ListFragment;

import com.zenmebex.android.data.configuration.Gathering;
import com.zenmebex.android.data.configuration.GatheringDesign;

public class SupportListFragment extends ListFragment {

    public Gathering getGathering() {
        return ((Activity) getActivity()).getActiveGathering();
    }

    public GatheringDesign getGatheringDesign() {
        return getGathering().getDesign();
    }

    /**
     * Draws from the same counter as Fragment, so ids never collide across both fragment kinds.
     */
    public int generateLoaderId() {
        return Fragment.generateLoaderId();
    }
}
