package nts.gul.time;

import java.util.Calendar;

/**
 * Stand-in for the maker's nts.gul library (not published): date-time helpers.
 */
public final class DateTimeUtil {

	private DateTimeUtil() {
	}

	public static final class DayOfWeek {

		private DayOfWeek() {
		}

		/** java.util.Calendar's number of the day: SUNDAY 1 … SATURDAY 7 */
		public static int toLegacyCalendarValue(java.time.DayOfWeek dayOfWeek) {
			return dayOfWeek.getValue() % 7 + Calendar.SUNDAY;
		}
	}
}
