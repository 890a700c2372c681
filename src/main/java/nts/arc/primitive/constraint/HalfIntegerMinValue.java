package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.HalfIntegerMinValidator;

/**
 * Indicates that the value of the annotated type is lower bounded by the
 * specified minimum.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(HalfIntegerMinValidator.class)
public @interface HalfIntegerMinValue {

	/**
	 * The value must be larger or equal to this value.
	 *
	 * @return the double
	 */
	double value();
}
