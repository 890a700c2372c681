package nts.arc.primitive;

import nts.arc.validate.Validatable;

/**
 * The Interface PrimitiveValue.
 * <p>
 * It shall considers equals(), hashCode() and toString() well.
 *
 * @param <V> the type of primitive value
 */
public interface PrimitiveValue<V> extends Validatable {
	
	/**
	 * Gets the raw value.
	 *
	 * @return the value
	 */
	V v();
}
