package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.IntegerMaxValidator;

/**
 * Indicates that the value of the annotated type is upper bounded by the
 * specified maximum.
 *
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(IntegerMaxValidator.class)
public @interface IntegerMaxValue {

	/**
	 * The value must be smaller or equal to this value.
	 *
	 * @return the int
	 */
	int value();
}
