package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.DecimalMinValidator;

/**
 * The Interface DecimalMinValue.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(DecimalMinValidator.class)
public @interface DecimalMinValue {
	
	/**
	 * Value.
	 *
	 * @return the string
	 */
	String value();
}
