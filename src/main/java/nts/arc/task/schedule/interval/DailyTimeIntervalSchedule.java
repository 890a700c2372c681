/*
 * Describes a schedule that fires every N seconds, minutes or hours on chosen days of the week,
 * and builds the matching Quartz daily-time-interval builder. A static factory fixes the unit and
 * the count. The optional onEveryDay or onDaysOfWeek calls then narrow the days and return the
 * same instance for chaining. getScheduleBuilder reads the fields only when the base class asks
 * for the builder, so any day change must come before that.
 */
package nts.arc.task.schedule.interval;

import java.time.DayOfWeek;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import nts.arc.task.schedule.SingleTriggerSchedulingMethod;
import nts.gul.time.DateTimeUtil;

import org.quartz.DailyTimeIntervalScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.ScheduleBuilder;

public class DailyTimeIntervalSchedule extends SingleTriggerSchedulingMethod {


	/**
	 * Default set of all seven days, so a schedule built without a day call fires every day.
	 */
	private static final Collection<DayOfWeek> EVERYDAY = Arrays.asList(
			DayOfWeek.SUNDAY, DayOfWeek.MONDAY,
			DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
			DayOfWeek.THURSDAY, DayOfWeek.FRIDAY,
			DayOfWeek.SATURDAY);


	private final NtsIntervalUnit intervalUnit;

	private final int interval;

	/**
	 * Not final because the fluent setters replace it. The caller's collection is stored by
	 * reference, so changing it later changes the days used when the builder is made.
	 */
	private Collection<DayOfWeek> onDaysOfWeek = EVERYDAY;

	private DailyTimeIntervalSchedule(NtsIntervalUnit intervalUnit, int interval) {
		this.intervalUnit = intervalUnit;
		this.interval = interval;
	}

	public static DailyTimeIntervalSchedule intervalInSeconds(int interval) {
		return new DailyTimeIntervalSchedule(NtsIntervalUnit.SECOND, interval);
	}

	public static DailyTimeIntervalSchedule intervalInMinutes(int interval) {
		return new DailyTimeIntervalSchedule(NtsIntervalUnit.MINUTE, interval);
	}

	public static DailyTimeIntervalSchedule intervalInHours(int interval) {
		return new DailyTimeIntervalSchedule(NtsIntervalUnit.HOUR, interval);
	}

	/**
	 * 毎日実行する.
	 */
	public DailyTimeIntervalSchedule onEveryDay() {
		return onDaysOfWeek(EVERYDAY);
	}

	/**
	 * 実行したい曜日を指定する.
	 */
	public DailyTimeIntervalSchedule onDaysOfWeek(Collection<DayOfWeek> onDaysOfWeek) {

		this.onDaysOfWeek = onDaysOfWeek;

		return this;
	}

	@Override
	protected ScheduleBuilder<?> getScheduleBuilder() {

		return DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule()
				.withInterval(interval, intervalUnit.quartzUnit)
				.onMondayThroughFriday()
				.onDaysOfTheWeek(onDaysOfWeekAsInt());
	}

	/**
	 * Converts each java.time day through DateTimeUtil into the integer form that Quartz's day set
	 * takes. Duplicate days collapse into one entry of the set.
	 */
	private Set<Integer> onDaysOfWeekAsInt() {
		return onDaysOfWeek.stream()
				.map(d -> DateTimeUtil.DayOfWeek.toLegacyCalendarValue(d))
				.collect(Collectors.toSet());
	}


	private static enum NtsIntervalUnit {
		SECOND(DateBuilder.IntervalUnit.SECOND),
		MINUTE(DateBuilder.IntervalUnit.MINUTE),
		HOUR(DateBuilder.IntervalUnit.HOUR);

		public final DateBuilder.IntervalUnit quartzUnit;

		private NtsIntervalUnit(DateBuilder.IntervalUnit quartzUnit) {
			this.quartzUnit = quartzUnit;
		}
	}
}
