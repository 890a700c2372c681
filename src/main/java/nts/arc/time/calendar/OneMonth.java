/*
 * Turns a DateInMonth closing day into monthly calculation periods: yearMonthOf maps a date to the
 * month whose period holds it, periodOf(YearMonth) builds that month's period, and
 * periodOf(GeneralDate) chains the two.
 */
package nts.arc.time.calendar;

import nts.arc.time.GeneralDate;
import nts.arc.time.YearMonth;
import nts.arc.time.calendar.period.DatePeriod;

/**
 * 一ヶ月区間
 */
public class OneMonth {

	/** 月内の日付定義 */
	private DateInMonth closingDate;

	public OneMonth(DateInMonth closingDate) {
		this.closingDate = closingDate;
	}

	/**
	 * 指定の年月に対応する期間を返す
	 * 例）本クラスインスタンスの基準日が25日である時、
	 *	2022/2を渡すと2022/1/26～2022/2/25が返る
	 * @param yearMonth 集計したい年月
	 * @return 基準日をもとに、その年月を計算期間とした場合の期間
	 */
	public DatePeriod periodOf(YearMonth yearMonth) {
		if(this.closingDate.isLastDay()) {
			return DatePeriod.daysFirstToLastIn(yearMonth);
		}
		// The start is the day after the closing day in the previous month; with closing day 30
		// and March 2022 that is day 31, which February lacks, so the period runs 2022/3/1 to
		// 3/30.
		int startDay = closingDate.getDay() + 1;
		YearMonth prevMonth = yearMonth.addMonths(-1);
		//前月に対象の日付d存在しない場合は、月初日
		GeneralDate start = prevMonth.existsDay(startDay) ?
				GeneralDate.ymd(prevMonth, startDay) : GeneralDate.ymd(yearMonth, 1);

		//当月に対象の日付d存在しない場合は、月末日

		int endDay = closingDate.getDay();

		GeneralDate end = yearMonth.existsDay(endDay) ?
				GeneralDate.ymd(yearMonth, endDay) : yearMonth.lastGeneralDate();
		return new DatePeriod(start, end);
	}

	/**
	 * 対象の日付に対応する年月を返す
	 * @param targetDate 対象日
	 * @return 対象日を基準日をもとに、その日の属する年月
	 */
	public YearMonth yearMonthOf(GeneralDate targetDate) {
		// A day past the closing day belongs to the next month's period, so with closing day 25,
		// 2022/2/26 maps to 2022/3.
		if(closingDate.isLastDay() || closingDate.getDay() >= targetDate.day()) {
			return targetDate.yearMonth();
		}else {
			return targetDate.yearMonth().addMonths(1);
		}
	}

	/**
	 * 対象の日付に対応する日付を計算期間とする期間を返す
	 * @param targetDate　対象日
	 * @return 対象日と基準日をもとに、対象日が属する計算期間
	 */
	public DatePeriod periodOf(GeneralDate targetDate) {
		return periodOf(yearMonthOf(targetDate));
	}

	public DateInMonth getClosingDate() {
		return closingDate;
	}
}
