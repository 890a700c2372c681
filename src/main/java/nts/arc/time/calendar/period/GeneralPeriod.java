/*
 * Base for periods with a start and an end of type T: subclasses supply how to build a new span,
 * the upper bound for the end, and the months or days in between, while the static helpers step
 * through inclusive ranges for them. Lombok-made equality compares start and end.
 */
package nts.arc.time.calendar.period;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import nts.arc.time.GeneralDate;
import nts.arc.time.YearMonth;

/**
 * 期間の基底クラス
 *
 * @param <S> 期間の型
 * @param <T> 開始・終了の型
 */
@EqualsAndHashCode
@ToString
public abstract class GeneralPeriod<S, T> {

	/** 開始 */
	private final T start;

	/** 終了 */
	private final T end;

	public GeneralPeriod(T start, T end) {
		this.start = start;
		this.end = end;
	}

	public T start() {
		return this.start;
	}

	public T end() {
		return this.end;
	}

	public abstract S newSpan(T newStart, T newEnd);

	/** 終了の上限 */
	protected abstract T max();

	/** 期間に含まれる年月（開始～終了） */
	protected abstract List<YearMonth> yearMonthsBetween();

	/** 期間に含まれる日付（開始～終了） */
	protected abstract List<GeneralDate> datesBetween();

	/** from～to の年月（両端を含む） */
	protected static List<YearMonth> yearMonthsFromTo(YearMonth from, YearMonth to) {
		List<YearMonth> results = new ArrayList<>();
		// Steps one month at a time while current is not past to: 2024-11 to 2025-01 gives three
		// entries, and a from later than to gives none.
		for (YearMonth current = from; current.lessThanOrEqualTo(to); current = current.addMonths(1)) {
			results.add(current);
		}
		return results;
	}

	/** from～to の日付（両端を含む） */
	protected static List<GeneralDate> datesFromTo(GeneralDate from, GeneralDate to) {
		List<GeneralDate> results = new ArrayList<>();
		for (GeneralDate current = from; current.beforeOrEquals(to); current = current.addDays(1)) {
			results.add(current);
		}
		return results;
	}
}
