package nts.arc.primitive.constraint;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import nts.arc.primitive.validator.StringCharTypeValidator;

/**
 * Target char types of the string.
 */
@Target({ ElementType.TYPE })
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@ConstraintValidator(StringCharTypeValidator.class)
public @interface StringCharType {

	/**
	 * CharType.
	 *
	 * @return the char type
	 */
	CharType value();

}
