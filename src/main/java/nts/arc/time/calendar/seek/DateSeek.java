package nts.arc.time.calendar.seek;

import nts.arc.time.GeneralDate;
import nts.arc.time.calendar.DayOfWeek;

/**
 * 日付を検索する
 * （何かを列挙するわけではない）
 */
public interface DateSeek {

	/**
	 * 起点日からの次（または前）の日付を求めたい
	 * @param baseDate 起点となる日付
	 * @param direction 検索の向きを指定
	 * @return 検索された日付
	 */
	GeneralDate seek(GeneralDate baseDate, SeekDirection direction);
	
	/**
	 * 特定の曜日を検索する
	 */
	public static DateSeek dayOfWeek(DayOfWeek target) {
		// Builds a new seeker on each call. It finds a single date and enumerates nothing.
		return new SeekByDayOfWeek(target);
	}
}
