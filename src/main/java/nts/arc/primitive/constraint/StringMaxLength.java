package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.StringMaxLengthValidator;

/**
 * Indicates that the semantic length of the annotated character type is upper bounded by the
 * specified maximum.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(StringMaxLengthValidator.class)
public @interface StringMaxLength {
	
	/**
	 * Max.
	 *
	 * @return the int
	 */
	int value();
}
