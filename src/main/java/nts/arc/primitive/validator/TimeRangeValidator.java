/*
 * Checks that an integer duration lies between the "min" and "max" strings of a map constraint,
 * with both bounds inclusive. Each bound goes through getConstraintValue, which tries the seconds
 * parser before the minutes parser. The map is kept in a field so getValidateParams can report
 * both bounds, which means validate must run first.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nts.gul.time.minutesbased.MinutesBasedTimeParser;
import nts.gul.time.secondsbased.SecondsBasedTimeParser;

/**
 * 時刻に関する範囲の制約
 * @see MinutesBasedTimeParser
 * @see SecondsBasedTimeParser
 */
public class TimeRangeValidator implements PrimitiveValueValidator<Integer> {

	private Map<String, String> constraints;

	@Override
	public boolean validate(Object constraintValue, Integer targetValue) {
		constraints = (Map<String, String>) constraintValue;
		String min = constraints.get("min");
		String max = constraints.get("max");
		int parsedMin = getConstraintValue(min);
		int parsedMax = getConstraintValue(max);
		// Both ends count as valid: if min parses to 60 and max to 120, targets 60 and 120 pass
		// but 121 does not.
		return parsedMin <= targetValue && targetValue <= parsedMax;
	}

	/**
	 * Uses the same parse order for both bounds, so a bound that either parser can read takes its
	 * value from the seconds parser.
	 */
	private int getConstraintValue(String stringValue) {
		SecondsBasedTimeParser.Result parsedSeconds = SecondsBasedTimeParser.parse(stringValue);
		if (parsedSeconds.isSuccess()) {
			return parsedSeconds.asDuration();
		}
		MinutesBasedTimeParser.Result parsedMinutes = MinutesBasedTimeParser.parse(stringValue);
		if (parsedMinutes.isSuccess()) {
			return parsedMinutes.asDuration();
		}
		throw new RuntimeException("invalid constraint: " + stringValue);
	}

	@Override
	public String getErrorMessageId() {
		return "FND_E_CLOCK";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(constraints.get("min"), constraints.get("max"));
	}
}
