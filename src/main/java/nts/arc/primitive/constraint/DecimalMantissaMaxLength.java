package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.DecimalMantissaMaxLengthValidator;

/**
 * The Interface DecimalMantissaMaxLength.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(DecimalMantissaMaxLengthValidator.class)
public @interface DecimalMantissaMaxLength {
	
	/**
	 * Max.
	 *
	 * @return the int
	 */
	int value();
}
