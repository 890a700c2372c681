package nts.arc.time.calendar;

import nts.arc.time.GeneralDate;
import nts.arc.time.YearMonth;

/**
 * 月中の日付
 * 例えば毎月25日のような定義をするためのクラス。
 * 月給者の給与計算期間など。
 */
public class DateInMonth {

	/** 日付 */
	private int day;

	/** 月末を含むか */
	private boolean isLastDay;

	public DateInMonth(int day, boolean isLastDay) {
		this.day = day;
		this.isLastDay = isLastDay;
	}

	public static DateInMonth of(int day) {
		return new DateInMonth(day, false);
	}

	public static DateInMonth lastDay() {
		// Day 0 is a placeholder: dateOf checks the last-day flag first, so the stored day is
		// never read when the flag is set.
		return new DateInMonth(0, true);
	}

	/**
	 * その指定月のこの日付を取得する
	 * 例）
	 *	この日付が毎月25日である時
	 *	2022～2～を渡すと2022/2/25がかえる
	 *	毎月31日（存在しない日付）である時
	 *	2022-2-を渡すと 2022/2/28 がかえる
	 *	ただし 月末を含む 指定時　31日、 30日、 28/29日は　月末がかえる
	 * @param yearMonth 年月
	 * @return その月のこの日付を代表する日
	 */
	public GeneralDate dateOf(YearMonth yearMonth) {
		// The last-day flag takes precedence over the day, so lastDay() always yields the month's
		// final date.
		if (this.isLastDay()) {
			return yearMonth.lastGeneralDate();
		}
		// Clamps the day to the month's length. For example, day 31 in 2022-02 gives 2022/2/28.
		int actualDay = Math.min(yearMonth.lastDateInMonth(), day);
		return GeneralDate.ymd(yearMonth.year(), yearMonth.month(), actualDay);
	}

	/**
	 * 直近の過去の代表該当日を返す
	 * 例）
	 * 　この日付が毎月25日で、
	 *	2022/2/5を渡すと　2022/1/25を返す
	 *　31日指定の場合、2022-1-1 を渡すと　2021/12/31 を返す
	 * @param targetDate 対象日
	 * @return targetDate より　前の直近の代表日
	 */
	public GeneralDate justBefore(GeneralDate targetDate) {
		GeneralDate actualDate = dateOf(targetDate.yearMonth());
		// The check is strictly before. If targetDate is this month's date, the search steps back
		// a month, so day 25 with 2022/2/25 gives 2022/1/25.
		if (actualDate.before(targetDate)) {
			return actualDate;
		} else {
			return dateOf(targetDate.yearMonth().addMonths(-1));
		}
	}

	/**
	 * targetDate と同じか、直近の過去の該当日を返す
	 * 例） targetDateに　同じ日付があれば targetDate と同じ値を返す
	 * 　この日付が毎月25日で、
	 *	　2022/2/5を渡すと　2022/1/25を返す。
	 *	2022/2/25を渡すと　2022/2/25を返す。
	 *　この日付が毎月31日指定（存在しない日付）
	 *　2022/2/28 (2月末日) を渡すと 2/28 と同じ値がかえる
	 *　2022/3/31（3月末日）を　わたすと 3/31と同じ値がかえる
	 * @param targetDate 対象日
	 * @return
	 */
	public GeneralDate before(GeneralDate targetDate) {
		GeneralDate actualDate = dateOf(targetDate.yearMonth());
		// Only the day-of-month is compared. This is enough because actualDate was built from
		// targetDate's own year and month.
		if (actualDate.day() == targetDate.day()) {
			return targetDate;
		} else {
			return this.justBefore(targetDate);
		}
	}

	/**
	 * 直近の未来の代表該当日を返す
	 * 例）
	 * 　この日付が毎月25日で、
	 *	2022/2/5を渡すと　2/25と2022/8/31を渡すと　9/25を返す
	 *　31日指定の場合、2022-1-1 と　2022-8-1　を渡すと　2022/1/31 と 　2022/8/31を返す
	 * @param targetDate 対象日
	 * @return targetDate より　後の直近の代表日
	 */
	public GeneralDate justAfter(GeneralDate targetDate) {
		GeneralDate actualDate = dateOf(targetDate.yearMonth());
		// If targetDate is on or after this month's date, the search moves to next month. Day 25
		// with 2022/8/31 gives 2022/9/25.
		if (targetDate.day() < actualDate.day()) {
			return actualDate;
		} else {
			return dateOf(targetDate.yearMonth().addMonths(1));
		}
	}

	/**
	 * targetDate と同じか、直近の未来の該当日を返す
	 * 例） targetDateに　同じ日付があれば targetDate と同じ値を返す
	 * 　この日付が毎月25日で、
	 *	　2022/2/5を渡すと　2022/2/25を返す。
	 *	2022/2/25を渡すと　2022/2/25を返す。
	 * @param targetDate 対象日
	 * @return
	 */
	public GeneralDate after(GeneralDate targetDate) {
		GeneralDate actualDate = dateOf(targetDate.yearMonth());
		if (actualDate.day() == targetDate.day()) {
			return targetDate;
		} else {
			return this.justAfter(targetDate);
		}
	}

	public int getDay() {
		return day;
	}

	public boolean isLastDay() {
		return isLastDay;
	}
}
