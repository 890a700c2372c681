package nts.arc.time;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Year-month-day holder.
 */
public interface YearMonthDayHolder extends YearMonthHolder {

	int day();

	int dayOfWeek();

	/**
	 * Returns gap days (can be positive and negative).
	 *
	 * @param target YearMonthDayHolder
	 * @return int
	 */
	default int daysTo(YearMonthDayHolder target) {
		// Negative when target is earlier; truncated to int.
		return (int) ChronoUnit.DAYS.between(this.toLocalDate(), target.toLocalDate());
	}

	default LocalDate toLocalDate() {
		return LocalDate.of(year(), month(), day());
	}

	/**
	 * Returns gap for year-month-day.
	 * (base date is {@param target} and it can not be after this date)
	 *
	 * @param target YearMonthDayHolder
	 * @return YearMonthDayHolder.Difference
	 */
	default Difference differenceFrom(YearMonthDayHolder target) {
		// Assumes this is the later date; any earlier this yields zero rather than a negative
		// difference.
		int fullYears = this.year() - target.year();
		if (fullYears < 0) { return Difference.zero(); }

		int fullMonths = this.month() - target.month();
		if (fullMonths < 0) {

			// 1か月未満切り上げ
			if (--fullYears < 0) { return Difference.zero(); }
			fullMonths += 12;
		}

		int fullDays = this.day() - target.day();
		if (fullDays < 0) {

			// 1日未満切り上げ
			if (--fullMonths < 0) {
				if (--fullYears < 0) { return Difference.zero(); }
				fullMonths += 12;
			}
			// Days are counted from target moved by the full years and months: 2024/03/10 minus
			// 2024/02/20 gives 0y 0m 19d, 2023/03/01 minus 2023/01/31 gives 0y 1m 1d.
			LocalDate moved = target.toLocalDate().plusMonths(fullYears * 12L + fullMonths);
			fullDays = (int) ChronoUnit.DAYS.between(moved, this.toLocalDate());
		}

		return new Difference(fullYears, fullMonths, fullDays);
	}

	@Data
	@Accessors(fluent = true)
	class Difference {
		private final int years;
		private final int months;
		private final int days;

		public static Difference zero() {
			return new Difference(0, 0, 0);
		}
	}
}
