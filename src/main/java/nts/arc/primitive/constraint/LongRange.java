package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.LongRangeValidator;

/**
 * Indicates that a number must be inside the range {@code [min, max]}.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(LongRangeValidator.class)
public @interface LongRange {

	/**
	 * The value must be smaller or equal to this value.
	 *
	 * @return the long
	 */
	long max();

	/**
	 * The value must be larger or equal to this value.
	 *
	 * @return the long
	 */
	long min();
}
