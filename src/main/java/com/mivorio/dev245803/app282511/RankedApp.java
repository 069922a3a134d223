package com.mivorio.dev245803.app282511;

import android.content.pm.ResolveInfo;

/** A share target and its weight from recent use; heavier targets sort first. */
final class RankedApp implements Comparable<RankedApp> {
    final ResolveInfo resolveInfo;
    float weight;

    RankedApp(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public int compareTo(RankedApp other) {
        return Float.compare(other.weight, weight);
    }
}
