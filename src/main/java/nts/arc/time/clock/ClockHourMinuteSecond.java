/*
 * Clock time with seconds, stored as one count of seconds built from hours, minutes and seconds.
 */
package nts.arc.time.clock;

import nts.arc.primitive.TimeClockWithSecondsPrimitiveValue;

public class ClockHourMinuteSecond extends TimeClockWithSecondsPrimitiveValue<ClockHourMinuteSecond> {

	private static final long serialVersionUID = 1L;
	
	public ClockHourMinuteSecond(int value) {
		super(value);
	}
	
	public static ClockHourMinuteSecond hms(int hours, int minutes, int seconds) {
		// For example, hms(0, 2, 3) gives 2 * 60 + 3 = 123.
		return new ClockHourMinuteSecond(hours * SECONDS_OF_HOUR + minutes * 60 + seconds);
	}
}
