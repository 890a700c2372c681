/*
 * Tests year and date periods and closing-day months. A OneMonth with closing day d maps a month
 * to the period from the day after the previous closing to this month's closing, with a closing
 * day that does not exist in a month clamped to that month's last day.
 */
package nts.arc.time.calendar.period;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.Test;

import nts.arc.time.GeneralDate;
import nts.arc.time.YearMonth;
import nts.arc.time.calendar.DateInMonth;
import nts.arc.time.calendar.OneMonth;
import nts.arc.time.calendar.Year;

public class PeriodTest {

	@Test
	public void yearPeriod() {
		YearPeriod period = new YearPeriod(new Year(2023), new Year(2024));
		// Two years give 24 months, and 365 + 366 days, since 2024 is a leap year.
		assertThat(period.yearMonthsBetween()).hasSize(24)
				.startsWith(YearMonth.of(2023, 1)).endsWith(YearMonth.of(2024, 12));
		assertThat(period.datesBetween()).hasSize(365 + 366)
				.endsWith(GeneralDate.ymd(2024, 12, 31));
	}

	@Test
	public void datePeriodOfMonth() {
		DatePeriod feb = DatePeriod.daysFirstToLastIn(YearMonth.of(2024, 2));
		assertThat(feb.start()).isEqualTo(GeneralDate.ymd(2024, 2, 1));
		assertThat(feb.end()).isEqualTo(GeneralDate.ymd(2024, 2, 29));
		assertThat(feb.datesBetween()).hasSize(29);
		assertThat(feb.yearMonthsBetween()).containsExactly(YearMonth.of(2024, 2));
	}

	@Test
	public void closingDateMonths() {
		OneMonth closing25 = new OneMonth(DateInMonth.of(25));
		// With closing on the 25th, February 2022 runs from January 26 to February 25, and
		// February 26 already falls in March.
		assertThat(closing25.periodOf(YearMonth.of(2022, 2)))
				.isEqualTo(new DatePeriod(GeneralDate.ymd(2022, 1, 26), GeneralDate.ymd(2022, 2, 25)));
		assertThat(closing25.yearMonthOf(GeneralDate.ymd(2022, 2, 26))).isEqualTo(YearMonth.of(2022, 3));

		OneMonth closing30 = new OneMonth(DateInMonth.of(30));
		// February 2022 has no 30th, so its closing clamps to the 28th, and the period starts the
		// day after January 30.
		assertThat(closing30.periodOf(GeneralDate.ymd(2022, 2, 10)))
				.isEqualTo(new DatePeriod(GeneralDate.ymd(2022, 1, 31), GeneralDate.ymd(2022, 2, 28)));

		OneMonth lastDay = new OneMonth(DateInMonth.lastDay());
		// Closing on the last day gives plain calendar months.
		assertThat(lastDay.periodOf(YearMonth.of(2024, 2))).isEqualTo(DatePeriod.daysFirstToLastIn(YearMonth.of(2024, 2)));

		DateInMonth day31 = DateInMonth.of(31);
		// Day 31 in February 2022 clamps to the 28th. justBefore and justAfter find the nearest
		// such date before or after a given date, crossing into another month or year when needed.
		assertThat(day31.dateOf(YearMonth.of(2022, 2))).isEqualTo(GeneralDate.ymd(2022, 2, 28));
		assertThat(day31.justBefore(GeneralDate.ymd(2022, 1, 1))).isEqualTo(GeneralDate.ymd(2021, 12, 31));
		assertThat(DateInMonth.of(25).justAfter(GeneralDate.ymd(2022, 8, 31))).isEqualTo(GeneralDate.ymd(2022, 9, 25));
	}
}
