/*
 * Ranks apps by recent usage. Each results callback zeroes every app's weight, indexes the apps by
 * package name, adds the scaled history weights, and sorts the caller's list in place.
 */
package com.mivorio.dev245803.app282511;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Sums each app's history weights, decaying older entries by 0.95 per step, then sorts the apps.
final class WeightedRanker implements ResultsListener {
    /**
     * Maps package name to the RankedApp from the latest results. It is cleared on each call so
     * apps from earlier results are never scored.
     */
    private final Map scores;

    final PackageRanker ranker;

    WeightedRanker(PackageRanker parent) {
        ranker = parent;
        scores = new HashMap();
    }

    @Override
    public final void onResults(List apps, List weights) {
        scores.clear();
        int size = apps.size();
        for (int i = 0; i < size;) {
            RankedApp ri = (RankedApp)apps.get(i);
            ri.weight = 0.0f;
            // Apps that share a package name collapse to the last one in the list; earlier ones
            // keep weight 0.
            scores.put(ri.resolveInfo.activityInfo.packageName, ri);
            i++;
        }
        int ws = weights.size();
        float weight = 1.0f;
        // The walk starts at the last entry with factor 1.0, and the factor shrinks only after a
        // match. Three matching entries at indices 2, 1 and 0 are scaled by 1.0, 0.95 and 0.9025.
        for (int i = ws - 1; i >= 0; i--) {
            ActivityTimeWeight atw = (ActivityTimeWeight)weights.get(i);
            RankedApp ri = (RankedApp)scores.get(atw.component.getPackageName());
            // Entries whose package is not among the apps are skipped and do not advance the
            // decay.
            if (ri != null) {
                ri.weight = ri.weight + atw.weight * weight;
                weight *= 0.95f;
            }
        }
        // Sorts the caller's list in place by RankedApp's natural ordering, so the caller sees the
        // new order.
        Collections.sort(apps);
    }
}
