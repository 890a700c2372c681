/*
 * Checks that an Integer does not exceed a maximum given as text under "value". The text is parsed
 * first with the seconds-based parser, then with the minutes-based parser, and the target is
 * compared with the parsed duration.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nts.gul.time.minutesbased.MinutesBasedTimeParser;
import nts.gul.time.secondsbased.SecondsBasedTimeParser;

public class TimeMaxValidator implements PrimitiveValueValidator<Integer> {
	
	
	/** The value. */
	private Map<String, String> constraints;
	
	/* (non-Javadoc)
	 * @see nts.arc.primitive.validator.PrimitiveValueValidator#validate(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean validate(Object constraintValue, Integer targetValue) {
		constraints = (Map<String, String>) constraintValue;
		String max = constraints.get("value");
		// The seconds-based parser is tried first, so text that both parsers accept is read by
		// this one.
		SecondsBasedTimeParser.Result parsedSecondMax = SecondsBasedTimeParser.parse(max);
		if (parsedSecondMax.isSuccess()) {
			return targetValue <= parsedSecondMax.asDuration();
		}
		
		// Used only when the seconds-based parse has failed.
		MinutesBasedTimeParser.Result parsedMax = MinutesBasedTimeParser.parse(max);
		if (!parsedMax.isSuccess()) {
			// When neither parser accepts the text, validation stops with an exception instead of
			// returning false.
			throw new RuntimeException("invalid max: " + max);
		}
		
		return targetValue <= parsedMax.asDuration();
	}

	@Override
	public String getErrorMessageId() {
		return "FND_E_TIME_MAX";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(constraints.get("value"));
	}
}
