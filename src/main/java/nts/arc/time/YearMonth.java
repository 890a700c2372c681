/*
 * Year-month value stored as one integer, year * 100 + month, so 2024/03 is 202403. year() and
 * month() split that integer again. Arithmetic builds a GeneralDate on day 1, shifts it, and reads
 * the year and month back. validate() checks both parts against DateTimeConstraints.
 */
package nts.arc.time;

import nts.arc.primitive.IntegerPrimitiveValue;
import nts.gul.util.value.DiscreteValue;

/**
 * Year-month holder class
 */
public class YearMonth extends IntegerPrimitiveValue<YearMonth> implements YearMonthHolder, DiscreteValue<YearMonth> {

	private static final long serialVersionUID = 1L;

	public YearMonth(Integer rawValue) {
		super(rawValue);
	}

	public static YearMonth of(int year, int month) {
		// No range check here: of(2024, 13) stores 202413, which validate() later rejects for
		// month 13.
		return new YearMonth(year * 100 + month);
	}

	public static YearMonth of(int yearMonth) {
		return new YearMonth(yearMonth);
	}

	@Override
	public int year() {
		return this.v() / 100;
	}

	@Override
	public int month() {
		return this.v() % 100;
	}

	@Override
	public int lastDateInMonth() {
		return GeneralDate.ymd(year(), month(), 1)
						.lastDateInMonth();
	}

	public GeneralDate firstGeneralDate() {
		return GeneralDate.ymd(year(), month(), 1);
	}

	@Override
	public GeneralDate lastGeneralDate() {
		return GeneralDate.ymd(year(), month(), this.lastDateInMonth());
	}

	public YearMonth addYears(int yearsToAdd) {
		// Anchoring at day 1 avoids month-end clamping, and months roll over years: 202401 minus
		// one month gives 202312.
		return GeneralDate.ymd(year(), month(), 1)
				.addYears(yearsToAdd)
				.yearMonth();
	}

	public YearMonth addMonths(int monthsToAdd) {
		return GeneralDate.ymd(year(), month(), 1)
				.addMonths(monthsToAdd)
				.yearMonth();
	}

	public YearMonth nextYear() {
		return this.addYears(1);
	}

	public YearMonth previousYear() {
		return this.addYears(-1);
	}

	public YearMonth nextMonth() {
		return this.addMonths(1);
	}

	public YearMonth previousMonth() {
		return this.addMonths(-1);
	}

	@Override
	public void validate() {
		// Both parts are checked separately, so 202400 fails on month 0 even though its year is
		// allowed.
		boolean valid = DateTimeConstraints.LIMIT_YEAR.contains(year())
				&& DateTimeConstraints.LIMIT_MONTH.contains(month());
		if (!valid) {
			throw new RuntimeException("'" + v() + "' is invalid as YearMonth");
		}
	}

	@Override
	public YearMonth nextValue(boolean isIncrement) {
		return this.addMonths(isIncrement ? 1 : -1);
	}
}
