package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.HalfIntegerMaxValidator;

/**
 * Indicates that the value of the annotated type is upper bounded by the
 * specified maximum.
 *
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(HalfIntegerMaxValidator.class)
public @interface HalfIntegerMaxValue {

	/**
	 * The value must be smaller or equal to this value.
	 *
	 * @return the double
	 */
	double value();
}
