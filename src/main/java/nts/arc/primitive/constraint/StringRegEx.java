package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.StringRegExValidator;

/**
 * Indicates that a string must match the regular expression.
 */
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(StringRegExValidator.class)
public @interface StringRegEx {
	
	// Regular expression the whole string must match, not just a substring of it.
	String value();
}
