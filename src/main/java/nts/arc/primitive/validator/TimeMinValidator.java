/*
 * Checks that an integer duration is at least the minimum stored under "value" in a string map
 * constraint. The minimum is read first as a seconds-based time and, if that parse fails, as a
 * minutes-based one. validate keeps the map in a field, so getValidateParams only reports the
 * minimum after validate has run.
 */
package nts.arc.primitive.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nts.gul.time.minutesbased.MinutesBasedTimeParser;
import nts.gul.time.secondsbased.SecondsBasedTimeParser;

/**
 * 時間の単一値の制約
 * @see MinutesBasedTimeParser
 * @see SecondsBasedTimeParser
 */
public class TimeMinValidator implements PrimitiveValueValidator<Integer> {

	private Map<String, String> constraints;

	@Override
	public boolean validate(Object constraintValue, Integer targetValue) {
		constraints = (Map<String, String>) constraintValue;
		String min = constraints.get("value");
		SecondsBasedTimeParser.Result parsedSecondMin = SecondsBasedTimeParser.parse(min);
		if (parsedSecondMin.isSuccess()) {
			return parsedSecondMin.asDuration() <= targetValue;
		}
		MinutesBasedTimeParser.Result parsedMin = MinutesBasedTimeParser.parse(min);
		if (parsedMin.isSuccess()) {
			return parsedMin.asDuration() <= targetValue;
		}
		// The text was accepted by neither parser, so no comparison is possible and the call fails
		// instead of returning false.
		throw new RuntimeException("invalid min: " + min);
	}

	@Override
	public String getErrorMessageId() {
		return "FND_E_TIME_MIN";
	}

	@Override
	public List<String> getValidateParams() {
		return Arrays.asList(constraints.get("value"));
	}
}
