package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.TimeRangeValidator;

/**
 * Indicates that a number must be inside the range {@code [min, max]}.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(TimeRangeValidator.class)
public @interface TimeRange {

	/**
	 * The value must be larger or equal to this value.
	 *
	 * @return the string
	 */
	String min();
	
	/**
	 * The value must be smaller or equal to this value.
	 *
	 * @return the string
	 */
	String max();
}
