/*
 * Immutable value that pairs a component name with a long time and a float weight, with value
 * equality over all three fields so instances work as set members or map keys. The String
 * constructor parses a flattened component name before delegating to the main constructor.
 */
package com.mivorio.dev245803.app282511;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * An association between an activity, a time and a weight.
 */
public final class ActivityTimeWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * ComponentName.unflattenFromString returns null for a string it cannot parse, so component
     * may be null, and equals and hashCode both handle that case.
     */
    public ActivityTimeWeight(String componentFlattened, long time, float weight) {
        this(ComponentName.unflattenFromString(componentFlattened), time, weight);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ActivityTimeWeight other = (ActivityTimeWeight) obj;
        if (component == null) {
            if (other.component != null)
                return false;
        } else if (!component.equals(other.component))
            return false;
        if (time != other.time)
            return false;
        // Comparing raw float bits makes NaN equal to NaN and 0.0f unequal to -0.0f, which keeps
        // equals consistent with hashCode.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((component == null) ? 0 : component.hashCode());
        // Folds the 64-bit time into 32 bits by XORing its high and low halves.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[");
        b.append("; activity:").append(component);
        b.append("; time:").append(time);
        // new BigDecimal(float) widens to double and prints the exact binary value, so 0.1f shows
        // as 0.100000001490116119384765625.
        b.append("; weight:").append(new BigDecimal(weight));
        b.append("]");
        return b.toString();
    }
}
