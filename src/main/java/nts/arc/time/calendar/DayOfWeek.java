/*
 * Days of the week in Monday-first order, matching java.time.DayOfWeek so that valueOf can map by
 * ordinal.
 */
package nts.arc.time.calendar;

/**
 * 曜日
 */
public enum DayOfWeek {

	MONDAY,
	TUESDAY,
	WEDNESDAY,
	THURSDAY,
	FRIDAY,
	SATURDAY,
	SUNDAY;

	public static DayOfWeek valueOf(java.time.DayOfWeek dayOfWeek) {
		return values()[dayOfWeek.ordinal()];
	}

	/**
	 * この曜日から target の曜日まで未来方向に数えた日数（1～7）
	 * 同じ曜日なら7なので、next / previous は起点日を返さない
	 */
	public int daysTo(DayOfWeek target) {
		// For example, FRIDAY to MONDAY gives (0 - 4 + 7) % 7 = 3.
		int days = (target.ordinal() - this.ordinal() + 7) % 7;
		return days == 0 ? 7 : days;
	}
}
