package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.HalfIntegerRangeValidator;

/**
 * Indicates that a half integer must be inside the range {@code [min, max]}.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(HalfIntegerRangeValidator.class)
public @interface HalfIntegerRange {

	/**
	 * The value must be smaller or equal to this value.
	 *
	 * @return the double
	 */
	double max();

	/**
	 * The value must be larger or equal to this value.
	 *
	 * @return the double
	 */
	double min();
}
