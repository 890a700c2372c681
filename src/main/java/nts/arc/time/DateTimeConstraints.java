/*
 * Year, month, date and date-time bounds that the time value types use in validate() and return
 * from min() and max().
 */
package nts.arc.time;

import nts.gul.util.Range;

/**
 * Date-time validation.
 */
public final class DateTimeConstraints {

	/** 許容される年 */
	public static final Range<Integer> LIMIT_YEAR = Range.between(1900, 9999);

	public static final Range<Integer> LIMIT_MONTH = Range.between(1, 12);

	/**
	 * Built from LIMIT_YEAR, so it must stay declared below it, since static fields initialize in
	 * textual order.
	 */
	public static final Range<GeneralDate> LIMIT_DATE = Range.between(
			GeneralDate.ymd(LIMIT_YEAR.min(), 1, 1), GeneralDate.ymd(LIMIT_YEAR.max(), 12, 31));

	public static final Range<GeneralDateTime> LIMIT_DATE_TIME = Range.between(
			GeneralDateTime.ymdhms(LIMIT_YEAR.min(), 1, 1, 0, 0, 0),
			GeneralDateTime.ymdhms(LIMIT_YEAR.max(), 12, 31, 23, 59, 59));
}
