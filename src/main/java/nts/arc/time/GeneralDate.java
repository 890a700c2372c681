/*
 * Immutable calendar date wrapping a LocalDate. Factories build instances from parts, strings or a
 * legacy Date, and each arithmetic method returns a new instance. validate() checks the date
 * against DateTimeConstraints.LIMIT_DATE. today() reads GeneralDateTime.now(), so a faked current
 * time there also fixes today's date. Conversions to and from java.util.Date use the system
 * default time zone.
 */
package nts.arc.time;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import lombok.EqualsAndHashCode;
import nts.arc.time.calendar.DayOfWeek;
import nts.arc.time.calendar.seek.DateSeek;
import nts.arc.time.calendar.seek.SeekDirection;
import nts.arc.validate.Validatable;
import nts.gul.util.value.DiscreteValue;

/**
 * Date (yyyy/mm/dd) value.
 */
@EqualsAndHashCode
public class GeneralDate implements Comparable<GeneralDate>, Validatable, YearMonthDayHolder, DiscreteValue<GeneralDate> {

	/**
	 * Lombok's equals and hashCode are generated from this field, so two instances are equal
	 * exactly when their calendar dates match.
	 */
	private final LocalDate value;

	public static GeneralDate localDate(LocalDate date) {
		return new GeneralDate(date);
	}

	/**
	 * The day number counts from January 1: dayInYear(2024, 60) gives 2024/02/29, while
	 * dayInYear(2023, 60) gives 2023/03/01.
	 */
	public static GeneralDate dayInYear(int year, int dayInYear) {
		return new GeneralDate(LocalDate.ofYearDay(year, dayInYear));
	}

	/**
	 * LocalDate.of throws DateTimeException for an impossible date such as ymd(2023, 2, 29). No
	 * LIMIT_DATE check happens here.
	 */
	public static GeneralDate ymd(int year, int month, int day) {
		return new GeneralDate(LocalDate.of(year, month, day));
	}

	public static GeneralDate ymd(YearMonth yearMonth, int day) {
		return ymd(yearMonth.year(), yearMonth.month(), day);
	}

	public static GeneralDate fromString(String date, String dateFormat) {
		return new GeneralDate(LocalDate.parse(date, DateTimeFormatter.ofPattern(dateFormat)));
	}

	private GeneralDate(LocalDate value) {
		this.value = value;
	}

	/**
	 * Converts legacy date instance to new.
	 *
	 * @param date Date
	 * @return GeneralDate
	 */
	public static GeneralDate legacyDate(Date date) {
		// The instant is read in the system default zone, so the same Date can give different days
		// on machines set to different zones.
		return new GeneralDate(date.toInstant()
				.atZone(ZoneId.systemDefault())
				.toLocalDate());
	}

	public static GeneralDate today() {
		return GeneralDateTime.now().toDate();
	}

	public static GeneralDate min() {
		return DateTimeConstraints.LIMIT_DATE.min();
	}

	public static GeneralDate max() {
		return DateTimeConstraints.LIMIT_DATE.max();
	}

	public GeneralDate addYears(int yearsToAdd) {
		return new GeneralDate(value.plus(yearsToAdd, ChronoUnit.YEARS));
	}

	public GeneralDate addMonths(int monthsToAdd) {
		// LocalDate clamps to the month's last valid day: 2024/01/31 plus one month is 2024/02/29.
		return new GeneralDate(value.plus(monthsToAdd, ChronoUnit.MONTHS));
	}

	public GeneralDate addDays(int daysToAdd) {
		return new GeneralDate(value.plus(daysToAdd, ChronoUnit.DAYS));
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

	public YearMonth yearMonth() {
		return YearMonth.of(year(), month());
	}

	/**
	 * Gets day of year.
	 * @return 1-365 for non-leap year, 1-366 for leap year
	 */
	public int dayOfYear() {
		return value.getDayOfYear();
	}

	@Override
	public int dayOfWeek() {
		// ISO numbering, Monday = 1 through Sunday = 7.
		return value.get(ChronoField.DAY_OF_WEEK);
	}

	/**
	 * Gets day of week.
	 * @return DayOfWeek
	 */
	public DayOfWeek dayOfWeekEnum() {
		return DayOfWeek.valueOf(value.getDayOfWeek());
	}

	public GeneralDate previous(DateSeek seeker) {
		return seeker.seek(this, SeekDirection.PREVIOUS);
	}

	public GeneralDate next(DateSeek seeker) {
		return seeker.seek(this, SeekDirection.NEXT);
	}

	public boolean before(GeneralDate compareDate) {
		return value.isBefore(compareDate.value);
	}

	public boolean beforeOrEquals(GeneralDate compareDate) {
		// equals compares the wrapped value, so this is true for any date that is not after
		// compareDate.
		return value.isBefore(compareDate.value) || this.equals(compareDate);
	}

	public boolean after(GeneralDate compareDate) {
		return value.isAfter(compareDate.value);
	}

	public boolean afterOrEquals(GeneralDate compareDate) {
		return value.isAfter(compareDate.value) || this.equals(compareDate);
	}

	@Override
	public int compareTo(GeneralDate compareDate) {
		return value.compareTo(compareDate.value);
	}

	public LocalDate localDate() {
		return value;
	}

	public Date date() {
		// Takes the start of the day in the system default zone, the reverse of legacyDate.
		return Date.from(value.atStartOfDay(ZoneId.systemDefault())
						.toInstant());
	}

	@Override
	public void validate() {
		// Throws when the date lies outside DateTimeConstraints.LIMIT_DATE. Construction does not
		// call this.
		if (!DateTimeConstraints.LIMIT_DATE.contains(this)) {
			throw new RuntimeException("Invalid date");
		}
	}

	public String toString(String dateFormat) {
		return value.format(DateTimeFormatter.ofPattern(dateFormat));
	}

	@Override
	public String toString() {
		return this.toString("yyyy/MM/dd");
	}

	@Override
	public GeneralDate nextValue(boolean isIncrement) {
		// Steps one day forward or back, so DiscreteValue ranges of dates advance day by day.
		return addDays(isIncrement ? 1 : -1);
	}

	@Override
	public int lastDateInMonth() {
		return value.lengthOfMonth();
	}

	@Deprecated
	@Override
	public GeneralDate lastGeneralDate() {
		// Always throws. The last date of the month is reachable through
		// yearMonth().lastGeneralDate().
		throw new RuntimeException("obsolete");
	}
}
