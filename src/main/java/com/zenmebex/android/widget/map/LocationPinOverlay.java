/*
 * Map pin layer that starts with no items and shows the tapped item's title in a long toast on
 * both a single tap and a long press.
 */
package com.zenmebex.android.widget.map;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.osmdroid.views.overlay.ItemizedIconOverlay;

public class LocationPinOverlay extends ItemizedIconOverlay<LocationOverlayItem> {

    public LocationPinOverlay(final Context context) {
        super(context, new ArrayList<LocationOverlayItem>(0), new OnItemGestureListener<LocationOverlayItem>() {

            @Override
            public boolean onItemSingleTapUp(final int index, final LocationOverlayItem locationOverlayItem) {
                Toast.makeText(context, locationOverlayItem.getTitle(), Toast.LENGTH_LONG).show();
                // Returning true reports the tap as handled by this overlay.
                return true;
            }

            @Override
            public boolean onItemLongPress(final int index, final LocationOverlayItem locationOverlayItem) {
                Toast.makeText(context, locationOverlayItem.getTitle(), Toast.LENGTH_LONG).show();
                // Returning false reports the long press as not handled, so it can pass on to
                // other handlers even though the toast has already been shown.
                return false;
            }
        });
    }
}
