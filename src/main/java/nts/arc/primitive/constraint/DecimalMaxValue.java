package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.DecimalMaxValidator;

/**
 * The Interface DecimalMaxValue.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(DecimalMaxValidator.class)
public @interface DecimalMaxValue {
	
	/**
	 * Value.
	 *
	 * @return the string
	 */
	String value();
}
