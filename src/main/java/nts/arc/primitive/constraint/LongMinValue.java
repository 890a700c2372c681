package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.LongMinValidator;

/**
 * Indicates that the value of the annotated type is lower bounded by the
 * specified minimum.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(LongMinValidator.class)
public @interface LongMinValue {

	/**
	 * The value must be larger or equal to this value.
	 *
	 * @return the long
	 */
	long value();
}
