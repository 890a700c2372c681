package nts.arc.time.calendar.period;

import java.util.ArrayList;
import java.util.List;

import lombok.val;
import nts.arc.time.GeneralDate;
import nts.arc.time.YearMonth;
import nts.arc.time.calendar.Year;

/**
 * 年期間
 */
public class YearPeriod extends GeneralPeriod<YearPeriod, Year> {
	
	/**
	 * Upper bound returned by max().
	 */
	private static final Year MAX = new Year(9999);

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
		val results = new ArrayList<YearMonth>();
		
		// Covers January of the start year through December of the end year inclusive, so
		// 2021–2022 gives 24 months.
		YearMonth current = YearMonth.of(start().v(), 1);
		YearMonth endYM = YearMonth.of(end().v(), 12);
		
		while (current.lessThanOrEqualTo(endYM)) {
			results.add(current);
			current = current.addMonths(1);
		}
		
		return results;
	}

	@Override
	protected List<GeneralDate> datesBetween() {
		val results = new ArrayList<GeneralDate>();
		
		// Lists every day from 1 January of the start year to 31 December of the end year. A
		// single leap year yields 366 entries.
		GeneralDate current = GeneralDate.ymd(start().v(), 1, 1);
		GeneralDate endDate = GeneralDate.ymd(end().v(), 12, 31);
		
		while (current.beforeOrEquals(endDate)) {
			results.add(current);
			current = current.addDays(1);
		}
		
		return results;
	}
}
