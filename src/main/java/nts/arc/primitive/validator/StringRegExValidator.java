/*
 * Checks that a whole string matches the regular expression stored under "value". validate stores
 * the constraint map, and getValidateParams returns the same pattern text from it, so validate
 * must run first.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class StringRegExValidator.
 */
public class StringRegExValidator implements PrimitiveValueValidator<String> {
	
	

	/** The value. */
	private Map<String, String> values;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, String targetValue) {
		values = (Map<String, String>) constraintValue;
		String regex = values.get("value");
		// The pattern is compiled on every call. An invalid expression throws
		// PatternSyntaxException here.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(targetValue);
		// matches() needs the entire string to match, not just part of it: with "[0-9]+", "123"
		// passes and "12a" fails.
		return matcher.matches();
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_STRING_PATTERN";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(values.get("value"));
	}
}
