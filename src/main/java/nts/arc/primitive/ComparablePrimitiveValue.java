/*
 * Orders primitive value types by their wrapped value. Comparing with another instance unwraps it
 * with v() and defers to compareTo on the raw value, which uses the raw type's natural ordering.
 * Every greaterThan and lessThan helper reduces to one of those two comparisons.
 */
package nts.arc.primitive;

/**
 * The Interface ComparablePrimitiveValue.
 * 
 * @param <S> the self type
 */
public interface ComparablePrimitiveValue<S extends PrimitiveValue<V>, V extends Comparable<V>>
extends PrimitiveValue<V>, Comparable<S> {
	
	@Override
	default int compareTo(S another) {
		// For wrapped values 3 and 5 this is 3.compareTo(5), which is negative, so lessThan gives
		// true.
		return this.compareTo(another.v());
	}
	
	default int compareTo(V rawV) {
		return v().compareTo(rawV);
	}
	
	default boolean greaterThan(S another) {
		return this.compareTo(another) > 0;
	}
	
	default boolean greaterThanOrEqualTo(S another) {
		return this.compareTo(another) >= 0;
	}
	
	default boolean lessThan(S another) {
		return this.compareTo(another) < 0;
	}
	
	default boolean lessThanOrEqualTo(S another) {
		return this.compareTo(another) <= 0;
	}
	
	default boolean greaterThan(V rawV) {
		return compareTo(rawV) > 0;
	}
	
	default boolean greaterThanOrEqualTo(V rawV) {
		return compareTo(rawV) >= 0;
	}
	
	default boolean lessThan(V rawV) {
		return compareTo(rawV) < 0;
	}
	
	default boolean lessThanOrEqualTo(V rawV) {
		return compareTo(rawV) <= 0;
	}
}
