/*
 * Inclusive range of dates whose newSpan, max and listing methods fill in GeneralPeriod's abstract
 * steps for GeneralDate.
 */
package nts.arc.time.calendar.period;

import java.util.List;

import nts.arc.time.GeneralDate;
import nts.arc.time.YearMonth;

/**
 * 日付期間
 */
public class DatePeriod extends GeneralPeriod<DatePeriod, GeneralDate> {

	public DatePeriod(GeneralDate start, GeneralDate end) {
		super(start, end);
	}

	/**
	 * 指定した年月の1日～末日
	 */
	public static DatePeriod daysFirstToLastIn(YearMonth yearMonth) {
		return new DatePeriod(yearMonth.firstGeneralDate(), yearMonth.lastGeneralDate());
	}

	@Override
	public DatePeriod newSpan(GeneralDate newStart, GeneralDate newEnd) {
		return new DatePeriod(newStart, newEnd);
	}

	@Override
	protected GeneralDate max() {
		return GeneralDate.max();
	}

	@Override
	protected List<YearMonth> yearMonthsBetween() {
		// Counts whole months of both ends, so 31 January to 1 February yields two year-months.
		return yearMonthsFromTo(start().yearMonth(), end().yearMonth());
	}

	@Override
	protected List<GeneralDate> datesBetween() {
		// Both ends are included; a start after the end gives an empty list.
		return datesFromTo(start(), end());
	}
}
