/*
 * Checks a string's length against the int limit under "value", using StringUtil.lengthHalf rather
 * than String.length(). The constraint map is stored on validate so that getValidateParams can
 * report the limit afterwards.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nts.gul.text.StringUtil;

/**
 * The Class StringMaxLengthValidator.
 */
public class StringMaxLengthValidator implements PrimitiveValueValidator<String> {
	
	

	/** The value. */
	private Map<String, Integer> values;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, String targetValue) {
		values = (Map<String, Integer>) constraintValue;
		int constraint = values.get("value");
		// The limit is inclusive. A missing "value" entry throws NullPointerException on the
		// unboxing above.
		return StringUtil.lengthHalf(targetValue) <= constraint;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		return "FND_E_STRING_MAX_LENGTH";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(values.get("value").toString());
	}
}
