/*
 * Finds a date by weekday: seek asks daysToAdd for a signed day offset to the target weekday and
 * adds it to the base date.
 */
package nts.arc.time.calendar.seek;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import nts.arc.time.GeneralDate;
import nts.arc.time.calendar.DayOfWeek;

/**
 * 曜日で日付を検索する
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties("target")))
public class SeekByDayOfWeek implements DateSeek {

	private final DayOfWeek target;

	@Override
	public GeneralDate seek(GeneralDate baseDate, SeekDirection direction) {

		int daysToAdd = daysToAdd(baseDate.dayOfWeekEnum(), target, direction);

		return baseDate.addDays(daysToAdd);
	}

	public static int daysToAdd(DayOfWeek baseDayOfWeek, DayOfWeek target, SeekDirection direction) {

		// Backward search counts from the target forward to the base weekday and negates it, so
		// the offset points into the past.
		if (direction == SeekDirection.PREVIOUS) {// 過去に遡る
			return -target.daysTo(baseDayOfWeek);

		} else {
			return baseDayOfWeek.daysTo(target);
		}
	}
}
