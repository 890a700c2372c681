package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.DecimalRangeValidator;

/**
* Indicates that a decimal number must be inside the range {@code [min, max]}.
*/

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(DecimalRangeValidator.class)
public @interface DecimalRange {

	/**
	 * The value must be smaller or equal to this value.
	 *
	 * @return the string
	 */
	String max();

	/**
	 * The value must be larger or equal to this value.
	 *
	 * @return the string
	 */
	String min();
}
