/*
 * Clock time stored as minutes from 0:00, with factories for the current time and for hours plus
 * minutes.
 */
package nts.arc.time.clock;

import nts.arc.primitive.TimeClockPrimitiveValue;
import nts.arc.time.GeneralDateTime;

public class ClockHourMinute extends TimeClockPrimitiveValue<ClockHourMinute> {

	private static final long serialVersionUID = 1L;

	public ClockHourMinute(int minutesFromZeroOClock) {
		super(minutesFromZeroOClock);
	}

	/**
	 * @return 現在時刻を生成する
	 */
	public static ClockHourMinute now() {
		GeneralDateTime now = GeneralDateTime.now();
		return hm(now.hours(), now.minutes());
	}
	
	/**
	 * @return 時・分から時刻を作成する
	 */
	public static ClockHourMinute hm(int hours, int minutes) {
		// For example, hm(9, 30) gives 9 * 60 + 30 = 570.
		return new ClockHourMinute(hours * 60 + minutes);
	}
}
