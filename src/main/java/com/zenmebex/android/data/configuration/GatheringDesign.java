/*
 * The gathering's design, which here is only its colour map.
 */
package com.zenmebex.android.data.configuration;

public class GatheringDesign {
    ColorMap colors;

    public ColorMap getColors() {
        return colors;
    }
}
