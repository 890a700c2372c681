package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.IntegerRangeValidator;

/**
 * Indicates that a number must be inside the range {@code [min, max]}.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(IntegerRangeValidator.class)
public @interface IntegerRange {

	/**
	 * The value must be smaller or equal to this value.
	 *
	 * @return the int
	 */
	int max();

	/**
	 * The value must be larger or equal to this value.
	 *
	 * @return the int
	 */
	int min();
}
