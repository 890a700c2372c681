/*
 * Tests creating, parsing, formatting, shifting and comparing GeneralDate, GeneralDateTime and
 * YearMonth, along with their range checks, the faked current time, date differences and seeking
 * by day of week. FAKED_NOW is static shared state, so unfake resets it after each test.
 */
package nts.arc.time;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.After;
import org.junit.Test;

import nts.arc.time.calendar.DayOfWeek;
import nts.arc.time.calendar.seek.DateSeek;

public class GeneralDateTest {

	@After
	public void unfake() {
		// Reset so a faked time does not leak into later tests.
		GeneralDateTime.FAKED_NOW = null;
	}

	@Test
	public void createParseFormatAddCompare() {
		GeneralDate date = GeneralDate.fromString("2024-01-31", "yyyy-MM-dd");
		assertThat(date).isEqualTo(GeneralDate.ymd(2024, 1, 31));
		// January 31 plus one month clamps to February 29, since 2024 is a leap year.
		assertThat(date.addMonths(1).toString()).isEqualTo("2024/02/29");
		assertThat(date.addDays(1).after(date)).isTrue();
		assertThat(date.dayOfWeekEnum()).isEqualTo(DayOfWeek.WEDNESDAY);

		GeneralDateTime dateTime = GeneralDateTime.fromString("2024/01/31 23:59:30", "yyyy/MM/dd HH:mm:ss");
		// 23:59:30 plus 30 seconds rolls over both the day and the month.
		assertThat(dateTime.addSeconds(30).toString()).isEqualTo("2024/02/01 00:00:00");
		assertThat(dateTime.toDate()).isEqualTo(date);
		assertThat(GeneralDateTime.ofEpochSecond(dateTime.toEpochSecond())).isEqualTo(dateTime);

		YearMonth ym = YearMonth.of(2024, 12);
		// The single int 202501 is the yyyyMM form and equals YearMonth.of(2025, 1).
		assertThat(ym.nextMonth()).isEqualTo(YearMonth.of(202501));
		assertThat(ym.lastGeneralDate()).isEqualTo(GeneralDate.ymd(2024, 12, 31));
		assertThat(ym.greaterThan(ym.previousYear())).isTrue();
	}

	@Test
	public void rangeCheck() {
		// 1900-01-01 and 9999-12-31 23:59:59 are accepted, 1899-12-31 is rejected, and a month of
		// 13 fails with a message containing "202413".
		GeneralDate.ymd(1900, 1, 1).validate();
		GeneralDateTime.ymdhms(9999, 12, 31, 23, 59, 59).validate();
		assertThatThrownBy(() -> GeneralDate.ymd(1899, 12, 31).validate()).hasMessage("Invalid date");
		assertThatThrownBy(() -> GeneralDateTime.ymdhms(1899, 12, 31, 23, 59, 59).validate()).hasMessage("Invalid date time");
		assertThatThrownBy(() -> YearMonth.of(2024, 13).validate()).hasMessageContaining("202413");
	}

	@Test
	public void nowFollowsFakedNow() {
		GeneralDateTime.FAKED_NOW = GeneralDateTime.ymdhms(2020, 2, 29, 10, 30, 0);
		assertThat(GeneralDateTime.now()).isEqualTo(GeneralDateTime.FAKED_NOW);
		// today is taken from the faked now.
		assertThat(GeneralDate.today()).isEqualTo(GeneralDate.ymd(2020, 2, 29));
	}

	@Test
	public void differenceFrom() {
		// From 2021-02-20, three years reach 2024-02-20, and from there 19 days (9 to February 29,
		// then 10 more) reach March 10, giving 3 years, 0 months, 19 days.
		YearMonthDayHolder.Difference diff = GeneralDate.ymd(2024, 3, 10).differenceFrom(GeneralDate.ymd(2021, 2, 20));
		assertThat(diff).isEqualTo(new YearMonthDayHolder.Difference(3, 0, 19));
		// A later base date gives zero, not a negative difference.
		assertThat(GeneralDate.ymd(2020, 1, 1).differenceFrom(GeneralDate.ymd(2021, 1, 1)))
				.isEqualTo(YearMonthDayHolder.Difference.zero());
	}

	@Test
	public void differenceFromBorrowsNoNegativeDays() {
		// One month after January 31 clamps to February 28, and one more day reaches March 1,
		// giving 0 years, 1 month, 1 day.
		assertThat(GeneralDate.ymd(2023, 3, 1).differenceFrom(GeneralDate.ymd(2023, 1, 31)))
				.isEqualTo(new YearMonthDayHolder.Difference(0, 1, 1));
	}

	@Test
	public void seekByDayOfWeek() {
		GeneralDate wednesday = GeneralDate.ymd(2024, 1, 31);
		// From Wednesday January 31, the next Monday is February 5 and the previous Monday is
		// January 29.
		assertThat(wednesday.next(DateSeek.dayOfWeek(DayOfWeek.MONDAY))).isEqualTo(GeneralDate.ymd(2024, 2, 5));
		assertThat(wednesday.previous(DateSeek.dayOfWeek(DayOfWeek.MONDAY))).isEqualTo(GeneralDate.ymd(2024, 1, 29));
		// the same day of week is not the base date itself
		assertThat(wednesday.next(DateSeek.dayOfWeek(DayOfWeek.WEDNESDAY))).isEqualTo(GeneralDate.ymd(2024, 2, 7));
		assertThat(wednesday.previous(DateSeek.dayOfWeek(DayOfWeek.WEDNESDAY))).isEqualTo(GeneralDate.ymd(2024, 1, 24));
	}
}
