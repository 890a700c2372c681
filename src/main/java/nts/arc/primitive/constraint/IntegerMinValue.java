package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.IntegerMinValidator;

/**
 * Indicates that the value of the annotated type is lower bounded by the
 * specified minimum.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(IntegerMinValidator.class)
public @interface IntegerMinValue {

	/**
	 * The value must be larger or equal to this value.
	 *
	 * @return the int
	 */
	int value();
}
