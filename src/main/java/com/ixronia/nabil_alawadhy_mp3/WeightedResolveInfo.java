/*
 * Pairs a ResolveInfo with a float weight and its owning IntentActivityModel. For non-negative
 * weights, compareTo orders by weight with the highest first. compareTo, equals and hashCode look
 * only at the weight bits, so entries for different activities with the same weight are equal.
 */
package com.ixronia.nabil_alawadhy_mp3;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
	
	final IntentActivityModel owner;
	public final ResolveInfo resolveInfo;
	
	public float weight;
	
	
	
	public WeightedResolveInfo(final IntentActivityModel owner, final ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
		return;
	} // End Constructor
	
	
	
	@Override
	public final int compareTo(final Object o) {
		final int val;
		
		float other = ((WeightedResolveInfo) o).weight;
		// Subtracts this weight's bits from the other's: comparing 1.0 against 2.0 gives a
		// positive result, so 1.0 sorts after 2.0.
		val = Float.floatToIntBits(other) - Float.floatToIntBits(weight);
		
		return val;
	} // End compareTo method
	
	
	
	@Override
	public final boolean equals(final Object obj) {
		boolean val = true;
		
		if (this == obj) { val = true; }
		else if (obj == null) { val = false; }
		else if (getClass() != obj.getClass()) { val = false; }
		else {
			final WeightedResolveInfo other = (WeightedResolveInfo) obj;
			val = (Float.floatToIntBits(weight) == Float.floatToIntBits(other.weight));
		}
		
		return val;
	}
	
	
	
	@Override
	public final int hashCode() {
		final int result;
		
		result = 31 + Float.floatToIntBits(weight);
		
		return result;
	}
	
	
	
	@Override
	public final String toString() {
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append('[');
		
		sBuilder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal of a float widens it to double and prints the exact binary value, so 0.1f
		// shows as a long decimal rather than 0.1.
		sBuilder.append("; weight:").append(new BigDecimal(weight));
		
		sBuilder.append(']');
		
		return sBuilder.toString();
	} // End toString method
	
	
} // End class WeightedResolveInfo
