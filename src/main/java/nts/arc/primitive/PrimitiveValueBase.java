/*
 * Common base for the wrapped-value types. It holds one final raw value and lets subclasses
 * reshape it once at construction. It sends validation to PrimitiveValueValidationService and
 * bases equality, hash and text on the raw value.
 */
package nts.arc.primitive;

import java.io.Serializable;
import java.util.function.Function;

import nts.arc.validate.PrimitiveValueValidationService;

/**
 * The Class PrimitiveValueBase.
 *
 * @param <S> the generic type
 */
public abstract class PrimitiveValueBase<S extends PrimitiveValue<V>, V>
implements PrimitiveValue<V>, Serializable {

	private static final long serialVersionUID = 1L;

	private final V rawValue;

	public PrimitiveValueBase(V rawValue) {
		// reviseRawValue runs here, before any subclass constructor body, so an override cannot
		// rely on subclass fields.
		this.rawValue = reviseRawValue(rawValue);
	}

	public PrimitiveValueBase(V rawValue, Function<Object[], V> reviser) {
		// The reviser receives the raw value and this object, still under construction, as a
		// two-element array.
		Object[] param = { rawValue, this };
		this.rawValue = reviser.apply(param);
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.PrimitiveValue#v()
	 */
	@Override
	public V v() {
		return this.rawValue;
	}

	/**
	 * To the string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		return this.rawValue.toString();
	}

	/* (non-Javadoc)
	 * @see nts.arc.validate.Validatable#validate()
	 */
	@Override
	public void validate() {
		PrimitiveValueValidationService.validate(this);
	}

	@Override
	public int hashCode() {
		return rawValue.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Instances of different runtime classes are never equal, even when their raw values are.
		return obj != null && this.getClass() == obj.getClass() && this.equals((S)obj);
	}

	public boolean equals(S another) {
		return another != null && rawValue.equals(another.v());
	}

	protected V getRawValueToBeValidated() {
		return this.rawValue;
	}

	protected V reviseRawValue(V rawValue) {
		return rawValue;
	}
}
