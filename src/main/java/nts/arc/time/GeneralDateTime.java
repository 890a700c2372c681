/*
 * Immutable date-time wrapping a LocalDateTime. It provides factories, arithmetic that returns new
 * instances, and comparisons. validate() checks the value against
 * DateTimeConstraints.LIMIT_DATE_TIME. now() returns the static FAKED_NOW whenever it is set, and
 * GeneralDate.today() relies on this. Month-related results go through GeneralDate and YearMonth.
 * Epoch-second conversions use UTC, while conversions to and from java.util.Date use the system
 * default zone.
 */
package nts.arc.time;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import lombok.EqualsAndHashCode;
import nts.arc.time.clock.ClockHourMinute;
import nts.arc.time.clock.ClockHourMinuteSecond;
import nts.arc.validate.Validatable;

/**
 *  General date-time.
 */
@EqualsAndHashCode
public class GeneralDateTime implements Comparable<GeneralDateTime>, Validatable, YearMonthDayTimeHolder, Serializable {

	/**
	 * Fixed serial version for the Serializable contract.
	 */
	private static final long serialVersionUID = 1L;

	// 現在日時の代わりに使う日時
	public static GeneralDateTime FAKED_NOW = null;

	/**
	 * Equality is generated by Lombok over this value, including nanoseconds. A now() result with
	 * fractional seconds is therefore unequal to a ymdhms value that prints the same.
	 */
	private final LocalDateTime value;

	private GeneralDateTime(LocalDateTime value) {
		this.value = value;
	}

	public static GeneralDateTime localDateTime(LocalDateTime value) {
		return new GeneralDateTime(value);
	}

	/**
	 * Builds a value with whole seconds only, with the nanosecond part at zero.
	 */
	public static GeneralDateTime ymdhms(int year, int month, int dayOfMonth, int hour, int minute, int second) {
		return new GeneralDateTime(LocalDateTime.of(year, month, dayOfMonth, hour, minute, second));
	}

	public static GeneralDateTime fromString(String date, String dateFormat) {
		return new GeneralDateTime(LocalDateTime.parse(date, DateTimeFormatter.ofPattern(dateFormat)));
	}

	public static GeneralDateTime midnightOf(YearMonthDayHolder holder) {
		return ymdhms(holder.year(), holder.month(), holder.day(), 0, 0, 0);
	}

	/**
	 * Returns current date-time.
	 *
	 * @return GeneralDateTime
	 */
	public static GeneralDateTime now() {
		// While FAKED_NOW is non-null, every call returns that same instance.
		if (FAKED_NOW != null) { return FAKED_NOW; }
		return new GeneralDateTime(LocalDateTime.now());
	}

	/**
	 * Converts legacy date-time instance to new.
	 *
	 * @param date Date
	 * @return GeneralDateTime
	 */
	public static GeneralDateTime legacyDateTime(Date date) {
		// The instant is read in the system default zone, so the result depends on the machine's
		// zone setting.
		return new GeneralDateTime(date.toInstant()
				.atZone(ZoneId.systemDefault())
				.toLocalDateTime());
	}

	public static GeneralDateTime ofEpochSecond(long epochSecond, ZoneOffset zoneOffset) {
		// The nanosecond part is zero and the offset shifts the wall-clock result: epochSecond 0
		// with +09:00 gives 1970/01/01 09:00:00.
		return new GeneralDateTime(LocalDateTime.ofEpochSecond(epochSecond, 0, zoneOffset));
	}

	public static GeneralDateTime min() {
		return DateTimeConstraints.LIMIT_DATE_TIME.min();
	}

	public static GeneralDateTime max() {
		return DateTimeConstraints.LIMIT_DATE_TIME.max();
	}

	@Override
	public int compareTo(GeneralDateTime other) {
		return value.compareTo(other.value);
	}

	public boolean before(GeneralDateTime compareTime) {
		return value.isBefore(compareTime.value);
	}

	public boolean beforeOrEquals(GeneralDateTime compareTime) {
		// Because equals compares the wrapped value, this is true exactly when the value is not
		// after compareTime.
		return value.isBefore(compareTime.value) || this.equals(compareTime);
	}

	public boolean after(GeneralDateTime compareTime) {
		return value.isAfter(compareTime.value);
	}

	public boolean afterOrEquals(GeneralDateTime compareTime) {
		return value.isAfter(compareTime.value) || this.equals(compareTime);
	}

	public YearMonth yearMonth() {
		return YearMonth.of(year(), month());
	}

	public LocalDateTime localDateTime() {
		return value;
	}

	public GeneralDateTime addYears(int yearsToAdd) {
		return new GeneralDateTime(value.plus(yearsToAdd, ChronoUnit.YEARS));
	}

	public GeneralDateTime addMonths(int monthsToAdd) {
		return new GeneralDateTime(value.plus(monthsToAdd, ChronoUnit.MONTHS));
	}

	public GeneralDateTime addDays(int daysToAdd) {
		return new GeneralDateTime(value.plus(daysToAdd, ChronoUnit.DAYS));
	}

	public GeneralDateTime addHours(int hoursToAdd) {
		return new GeneralDateTime(value.plus(hoursToAdd, ChronoUnit.HOURS));
	}

	public GeneralDateTime addMinutes(int minutesToAdd) {
		return new GeneralDateTime(value.plus(minutesToAdd, ChronoUnit.MINUTES));
	}

	public GeneralDateTime addSeconds(int secondsToAdd) {
		return new GeneralDateTime(value.plus(secondsToAdd, ChronoUnit.SECONDS));
	}

	public GeneralDateTime addMilliseconds(long millisecondsToAdd) {
		return new GeneralDateTime(value.plus(millisecondsToAdd, ChronoUnit.MILLIS));
	}

	public Date date() {
		// Interprets the local value in the system default zone, the reverse of legacyDateTime.
		return Date.from(value.atZone(ZoneId.systemDefault())
						.toInstant());
	}

	@Override
	public int year() {
		return value.getYear();
	}

	@Override
	public int month() {
		return value.getMonthValue();
	}

	@Override
	public int day() {
		return value.getDayOfMonth();
	}

	@Override
	public int dayOfWeek() {
		// ISO numbering, Monday = 1 through Sunday = 7.
		return value.get(ChronoField.DAY_OF_WEEK);
	}

	public int dayOfYear() {
		return value.getDayOfYear();
	}

	@Override
	public int hours() {
		return value.getHour();
	}

	@Override
	public int minutes() {
		return value.getMinute();
	}

	@Override
	public int seconds() {
		return value.getSecond();
	}

	public ClockHourMinute clockHourMinute() {
		// Drops the seconds and any fractional part.
		return ClockHourMinute.hm(hours(), minutes());
	}

	public ClockHourMinuteSecond clockHourMinuteSecond() {
		return ClockHourMinuteSecond.hms(hours(), minutes(), seconds());
	}

	@Override
	public void validate() {
		// Throws when the value lies outside LIMIT_DATE_TIME. Construction does not call this.
		if (!DateTimeConstraints.LIMIT_DATE_TIME.contains(this)) {
			throw new RuntimeException("Invalid date time");
		}
	}

	public String toString(String dateFormat) {
		return value.format(DateTimeFormatter.ofPattern(dateFormat));
	}

	@Override
	public String toString() {
		// This format omits fractional seconds, so unequal values can print the same.
		return this.toString("yyyy/MM/dd HH:mm:ss");
	}

	@Override
	public int lastDateInMonth() {
		// Uses the date part only; the time of day does not affect the month length.
		return this.toDate().lastDateInMonth();
	}

	@Override
	public GeneralDate lastGeneralDate() {
		// Delegates to YearMonth, because GeneralDate.lastGeneralDate always throws.
		return this.yearMonth().lastGeneralDate();
	}

	@Override
	public GeneralDate toDate() {
		// Discards the time of day.
		return GeneralDate.localDate(value.toLocalDate());
	}

	/**
	 * Gets EPOCH second.
	 *
	 * @return long
	 */
	public long toEpochSecond() {
		// Treats the local value as UTC whatever the system zone is: 1970/01/01 00:00:10 gives 10.
		return value.toEpochSecond(ZoneOffset.UTC);
	}

	/**
	 * Returns new date-time instance from epoch second.
	 *
	 * @param epochSecond the number of seconds from 1970-01-01T00:00:00Z
	 * @return GeneralDateTime
	 */
	public static GeneralDateTime ofEpochSecond(long epochSecond) {
		// Inverse of toEpochSecond(): ofEpochSecond(10) gives 1970/01/01 00:00:10.
		return ofEpochSecond(epochSecond, ZoneOffset.UTC);
	}
}
