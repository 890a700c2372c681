package nts.arc.task.schedule.cron;

import java.util.ArrayList;
import java.util.List;

/**
 * 月毎・週毎のシステム時刻にてスケジューリング可能なCRON形式のリスト
 */
public class CronExpressionParser {

	/** SystemTimeSetting 無効な日付範囲です。 */
	private static final String INVALID_INPUT_DAY = "Input day is not in the valid range";

	/**
	 * SystemTimeSetting Cron 表示形式のリスト
	 */
	public enum ScheduleType {
		EVERY_WEEK,
		EVERY_MONTH
	}

	/**
	 * パースCronタイム
	 * @param time 時間（hh:mm)
	 * @return Cronタイム（mm hh)
	 */
	private static String parseTime(String time) {
		// 10:30 => 30 10
		return time.replaceFirst("(..):(..)", "$2 $1");
	}

	/**
	 * Cronを走るときの表示形式のタイプ
	 * @param type 表示形式
	 * @param time 時間（hh:mm)
	 * @param day Cron日付日時
	 * @return Cronを走るの期待形式
	 */
	public static List<String> parse(ScheduleType type, String time, String day) {

		// Null rather than an empty list is returned when either input is missing.
		if (day == null || time == null)
			return null;

		List<String> cronExps = new ArrayList<>();

		// Needs exactly "hh:mm"; "9:30" does not match and passes through unchanged.
		String mmAndHH = parseTime(time); //mm HH
		StringBuilder cronBuilder = new StringBuilder("0 ");
		cronBuilder.append(mmAndHH);
		cronBuilder.append(" ");

		if (type == ScheduleType.EVERY_MONTH) {
			// A non-numeric day throws NumberFormatException before the range check.
			int onDay = Integer.parseInt(day);
			if (onDay < 1 || onDay > 31) {
				throw new RuntimeException(INVALID_INPUT_DAY);
			}
			if (onDay == 31) {
				// load every last day
				cronBuilder.append("L");
			} else if (onDay == 30) {
				// load on day 30, or on the last day of Feb
				cronBuilder.append("30");
				// Day 30 needs a second expression for February's last day, so this list holds two
				// entries and gives two triggers.
				StringBuilder cronForFeb = new StringBuilder();
				cronForFeb.append("0 ");
				cronForFeb.append(mmAndHH);
				cronForFeb.append(" L 2 ?");
				cronExps.add(cronForFeb.toString());
			} else {
				cronBuilder.append(day);
			}
			cronBuilder.append(" * ?");
		} else {
			// load every week on 1=sunday...7=saturday
			cronBuilder.append("? * ");
			// The day string is inserted as-is, so "2,4" or "MON" pass through unchecked.
			cronBuilder.append(day);
		}

		// add this expression to list
		cronExps.add(cronBuilder.toString());
		return cronExps;
	}

	/**
	 * HH：MMタイム
	 * @param time 時間の表示形式（hh:mm)
	 * @return Cron式
	 */
	public static String onEveryDayAt(String time) {

		// onEveryDayAt("10:30") gives "0 30 10 * * ?".
		StringBuilder cronBuilder = new StringBuilder("0 ");
		cronBuilder.append(parseTime(time));
		cronBuilder.append(" * * ?");

		return cronBuilder.toString();
	}
}
