/*
 * A gathering's id, name, time zone name, design and feature configuration.
 */
package com.zenmebex.android.data.configuration;

import java.util.TimeZone;

public class Gathering {
    long id;
    String name;
    String time_zone;
    GatheringDesign design;
    GatheringConfiguration configuration;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * An unrecognised zone name gives GMT rather than an error, as TimeZone.getTimeZone does.
     */
    public TimeZone getTimeZone() {
        return TimeZone.getTimeZone(time_zone);
    }

    public GatheringDesign getDesign() {
        return design;
    }

    public GatheringConfiguration getConfiguration() {
        return configuration;
    }
}
