/*
 * Period of whole years built on GeneralPeriod; its month and date lists run from January of the
 * start year to December of the end year.
 */
package nts.arc.time.calendar.period;

import java.util.List;

import nts.arc.time.DateTimeConstraints;
import nts.arc.time.GeneralDate;
import nts.arc.time.YearMonth;
import nts.arc.time.calendar.Year;

/**
 * 年期間
 */
public class YearPeriod extends GeneralPeriod<YearPeriod, Year> {
	
	/**
	 * Upper bound returned by max(), taken from the year limit in DateTimeConstraints.
	 */
	private static final Year MAX = new Year(DateTimeConstraints.LIMIT_YEAR.max());

	public YearPeriod(Year start, Year end) {
		super(start, end);
	}

	@Override
	public YearPeriod newSpan(Year newStart, Year newEnd) {
		return new YearPeriod(newStart, newEnd);
	}

	@Override
	protected Year max() {
		return MAX;
	}

	@Override
	protected List<YearMonth> yearMonthsBetween() {
		return yearMonthsFromTo(YearMonth.of(start().v(), 1), YearMonth.of(end().v(), 12));
	}

	@Override
	protected List<GeneralDate> datesBetween() {
		return datesFromTo(GeneralDate.ymd(start().v(), 1, 1), GeneralDate.ymd(end().v(), 12, 31));
	}
}
