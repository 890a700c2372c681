package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.TimeMaxValidator;

/**
 * The value must be smaller or equal to this value, given as a time string.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(TimeMaxValidator.class)
public @interface TimeMaxValue {
	
	/**
	 * The value must be smaller or equal to this value.
	 *
	 * @return the string
	 */
	String value();
}
