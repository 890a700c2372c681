package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The Class LongMinValidator.
 */
public class LongMinValidator implements PrimitiveValueValidator<Long> {
	
	

	/** The value. */
	private Map<String, Long> values;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, Long targetValue) {
		values = (Map<String, Long>) constraintValue;
		// A missing "value" key throws on unboxing.
		long min = values.get("value");
		return targetValue >= min;
	}

	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#getErrorMessageId()
	 */
	@Override
	public String getErrorMessageId() {
		// Shares its message id with the integer minimum check.
		return "FND_E_INTEGER_MIN";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(values.get("value").toString());
	}
}
