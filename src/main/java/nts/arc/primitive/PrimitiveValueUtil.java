package nts.arc.primitive;

import java.util.function.Consumer;
import java.util.function.Supplier;

import nts.arc.primitive.constraint.StringMaxLength;

/**
 * The Class PrimitiveValueUtil.
 */
public final class PrimitiveValueUtil {

	/**
	 * Gets the string max length.
	 *
	 * @param stringPrimitiveClass the string primitive class
	 * @return the string max length
	 */
	public static int getStringMaxLength(Class<?> stringPrimitiveClass) {
		
		StringMaxLength maxLengthAnnotation = stringPrimitiveClass.getAnnotation(StringMaxLength.class);
		
		// Throws instead of returning a default when the class has no StringMaxLength annotation.
		if (maxLengthAnnotation == null) {
			throw new RuntimeException("Max length is not defined on: " + stringPrimitiveClass.getName());
		}
		
		return maxLengthAnnotation.value();
	}
	
	/**
	 * Creates the with validate.
	 *
	 * @param <V> the value type
	 * @param pvConstructor the pv constructor
	 * @param errorHandler the error handler
	 * @return the v
	 */
	public static <V extends PrimitiveValue> V createWithValidate(
			Supplier<V> pvConstructor,
			Consumer<PrimitiveValueConstraintException> errorHandler) {
		
		V pv = pvConstructor.get();
		// Only PrimitiveValueConstraintException is caught. Exceptions from the constructor, or of
		// any other type, propagate.
		try {
			pv.validate();
			return pv;
		} catch (PrimitiveValueConstraintException ex) {
			errorHandler.accept(ex);
		}
		
		// Reached only after errorHandler has run, so the caller gets null for an invalid value.
		return null;
	}
}
