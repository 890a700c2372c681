/*
 * Describes a recurring schedule that repeats every N days, weeks, months or years, and turns it
 * into a Quartz calendar-interval builder when the base class asks for one. Instances come only
 * from the four static factories, and each factory fixes the unit. getScheduleBuilder then pairs
 * the stored count with the matching Quartz unit.
 */
package nts.arc.task.schedule.interval;

import nts.arc.task.schedule.SingleTriggerSchedulingMethod;

import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.ScheduleBuilder;

public class CalendarIntervalSchedule extends SingleTriggerSchedulingMethod {

	private final NtsIntervalUnit intervalUnit;
	/**
	 * Number of units between firings; for example, intervalInWeeks(2) fires every second week.
	 * The value is passed to Quartz without any check here.
	 */
	private final int interval;

	private CalendarIntervalSchedule(NtsIntervalUnit intervalUnit, int interval) {
		this.intervalUnit = intervalUnit;
		this.interval = interval;
	}

	public static CalendarIntervalSchedule intervalInDays(int interval) {
		return new CalendarIntervalSchedule(NtsIntervalUnit.DAY, interval);
	}

	public static CalendarIntervalSchedule intervalInWeeks(int interval) {
		return new CalendarIntervalSchedule(NtsIntervalUnit.WEEK, interval);
	}

	public static CalendarIntervalSchedule intervalInMonths(int interval) {
		return new CalendarIntervalSchedule(NtsIntervalUnit.MONTH, interval);
	}

	public static CalendarIntervalSchedule intervalInYears(int interval) {
		return new CalendarIntervalSchedule(NtsIntervalUnit.YEAR, interval);
	}

	@Override
	protected ScheduleBuilder<?> getScheduleBuilder() {
		return CalendarIntervalScheduleBuilder.calendarIntervalSchedule()
				.withInterval(interval, intervalUnit.quartzUnit);
	}

	/**
	 * Limits the units to these four calendar-sized ones, and each constant carries its Quartz
	 * equivalent.
	 */
	private static enum NtsIntervalUnit {
		DAY(DateBuilder.IntervalUnit.DAY),
		WEEK(DateBuilder.IntervalUnit.WEEK),
		MONTH(DateBuilder.IntervalUnit.MONTH),
		YEAR(DateBuilder.IntervalUnit.YEAR);

		public final DateBuilder.IntervalUnit quartzUnit;

		private NtsIntervalUnit(DateBuilder.IntervalUnit quartzUnit) {
			this.quartzUnit = quartzUnit;
		}
	}
}
