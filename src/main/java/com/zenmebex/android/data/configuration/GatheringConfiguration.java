package com.zenmebex.android.data.configuration;

import java.util.List;

public class GatheringConfiguration {
    HomeFeature home;
    List<BasicFeature> features;

    public HomeFeature getHomeFeature() {
        return home;
    }

    public List<BasicFeature> getFeatures() {
        return features;
    }

    /**
     * The first feature of the kind, or null when the gathering has none.
     */
    public BasicFeature getFeature(String kind) {
        // Throws NullPointerException when features was absent from the JSON or kind is null; list
        // order decides which duplicate wins.
        for (BasicFeature feature : features) {
            if (kind.equals(feature.getKind())) {
                return feature;
            }
        }
        return null;
    }
}
