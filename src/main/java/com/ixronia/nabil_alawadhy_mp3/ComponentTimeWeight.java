/*
 * Immutable value holding a component name, a time and a weight. The String constructor parses a
 * flattened component name into the same three fields. Equality and the hash both cover all three
 * fields, and both accept a null component.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.ComponentName;

import java.math.BigDecimal;

/**
 * Simple holder for a component name, a time, and a weight.
 */
public final class ComponentTimeWeight {
	public final ComponentName component;
	public final long time;
	public final float weight;
	/**
	 * Creates a holder from a component name, a time and a weight.
	 */
	public ComponentTimeWeight(final ComponentName component, 
			final long time, final float weight) {
		this.component = component;
		this.time = time;
		this.weight = weight;
	}
	/**
	 * Creates a holder from a flattened component name, a time and a weight.
	 */
	public ComponentTimeWeight(final String component, 
			final long time, final float weight) {
		// ComponentName.unflattenFromString returns null when the string has no '/', so component
		// may be null here; equals and hashCode treat that as a valid value.
		this(ComponentName.unflattenFromString(component), time, weight);
	}
	@Override
	public final boolean equals(final Object obj) {
		boolean result = true;
		if (this == obj) {
			result = true;
		} else if (obj == null) {
			result = false;
		} else if (getClass() != obj.getClass()) {
			result = false;
		} else {
			final ComponentTimeWeight other = (ComponentTimeWeight) obj;
			// Two null components count as equal; a null component never equals a non-null one.
			if (component == null) {
				if (other.component != null) {
					return false;
				}
			} else if (!component.equals(other.component)) {
				return false;
			}
			if (time != other.time) {
				result = false;
			} else if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) {
				result = false;
			}
		}
		return result;
	}
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((component == null) ? 0 : component.hashCode());
		// XOR of the upper and lower 32 bits folds the long into an int, so both halves of time
		// affect the hash.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}
	@Override
	public final String toString() {
		final StringBuilder sbStr = new StringBuilder();
		sbStr.append("[");
		sbStr.append("; activity:").append(this.component);
		sbStr.append("; time:").append(this.time);
		// A BigDecimal built from a float prints its exact binary value, e.g. 0.1f shows as
		// 0.100000001490116119384765625.
		sbStr.append("; weight:").append(new BigDecimal(this.weight));
		sbStr.append("]");
		return sbStr.toString();
	}
}
