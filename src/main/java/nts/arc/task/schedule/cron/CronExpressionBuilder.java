package nts.arc.task.schedule.cron;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/** 크론 표현식을 생성합니다. */
public class CronExpressionBuilder {

	/**
	 * Defaults fire every second of every minute; dayOfWeeks is "?" because day-of-month is
	 * already "*".
	 */
	private String seconds = "*";
	private String minutes = "*";
	private String hours = "*";
	private String dayOfMonths = "*";
	private String months = "*";
	private String dayOfWeeks = "?";
	/**
	 * Empty years leaves a trailing space in build(), giving six fields plus a blank.
	 */
	private String years = "";

	private CronExpressionBuilder() {}

	/** 크론 표현식을 생성하기 위한 작업을 시작합니다. */
	public static CronExpressionBuilder startBuildExpression() {
		return new CronExpressionBuilder();
	}

	/** 각 '초'마다 실행합니다.  */
	public CronExpressionBuilder seconds(int seconds) {
		// Sets one value, not a period: seconds(5) gives "5", firing at second 5 only.
		this.seconds = String.valueOf(seconds);
		return this;
	}

	/** '초'가 ?번째인 경우 실행합니다.   */
	public CronExpressionBuilder seconds(int ... seconds) {
		// Joined with commas: seconds(0, 30) gives "0,30".
		this.seconds = StringUtils.join(ArrayUtils.toObject(seconds), ",");
		return this;
	}

	/** 초 필드 값을 입력합니다. */
	public CronExpressionBuilder seconds(String seconds) {
		this.seconds = seconds;
		return this;
	}

	/** 초 필드 값을 입력합니다. */
	public CronExpressionBuilder seconds(String ... seconds) {
		this.seconds = StringUtils.join(seconds, ",");
		return this;
	}

	/** ?초 마다 실행합니다. */
	public CronExpressionBuilder afterEachSeconds(int start, int afterEachSeconds) {
		// Quartz start/step form: afterEachSeconds(0, 15) gives "0/15", firing at 0, 15, 30, 45.
		seconds = start + "/" + afterEachSeconds;
		return this;
	}

	/** 초 범위로 실행합니다.  */
	public CronExpressionBuilder secondRange(int start, int end) {
		// Inclusive range: secondRange(10, 20) gives "10-20".
		seconds = start + "-" + end;
		return this;
	}

	/** 각 '분'마다 실행합니다.  */
	public CronExpressionBuilder minutes(int minutes) {
		this.minutes = String.valueOf(minutes);
		return this;
	}

	public CronExpressionBuilder minutes(int ... minutes) {
		this.minutes = StringUtils.join(ArrayUtils.toObject(minutes), ",");
		return this;
	}

	public CronExpressionBuilder minutes(String minutes) {
		this.minutes = minutes;
		return this;
	}

	public CronExpressionBuilder minutes(String ... minutes) {
		this.minutes = StringUtils.join(minutes, ",");
		return this;
	}

	/** 각 ?분 마다 실행합니다.  */
	public CronExpressionBuilder afterEachMinutes(int start, int afterEachMinutes) {
		minutes = start + "/" + afterEachMinutes;
		return this;
	}

	/** 분 범위로 실행합니다. */
	public CronExpressionBuilder minuteRange(int start, int end) {
		minutes = start + "-" + end;
		return this;
	}

	/** 각 '시간'마다 실행합니다. */
	public CronExpressionBuilder hours(int hours) {
		this.hours = String.valueOf(hours);
		return this;
	}

	/** '시간'이 ?, ?... 인 경우 실행합니다.  */
	public CronExpressionBuilder hours(int ... hours) {
		this.hours = StringUtils.join(ArrayUtils.toObject(hours), ",");
		return this;
	}

	/** 시간 필드 값을 입력합니다. */
	public CronExpressionBuilder hours(String hours) {
		this.hours = hours;
		return this;
	}

	/** 시간 필드 값을 입력합니다. */
	public CronExpressionBuilder hours(String ... hours) {
		this.hours = StringUtils.join(hours, ",");
		return this;
	}

	/** 각 시간 ?마다 실행합니다.  */
	public CronExpressionBuilder afterEachHours(int start, int afterEachHours) {
		hours = start + "/" + afterEachHours;
		return this;
	}

	/** 시간 범위로 실행합니다.  */
	public CronExpressionBuilder hoursRange(int start, int end) {
		hours = start + "-" + end;
		return this;
	}

	/** 각 '날'마다 실행합니다. */
	public CronExpressionBuilder dayOfMonths(int dayOfMonths) {
		// Setting day-of-month leaves dayOfWeeks as "?"; setting both to concrete values is
		// rejected by Quartz.
		this.dayOfMonths = String.valueOf(dayOfMonths);
		return this;
	}

	/** '날'이 ?, ? ... 인 경우 실행합니다. */
	public CronExpressionBuilder dayOfMonths(int ... dayOfMonths) {
		this.dayOfMonths = StringUtils.join(ArrayUtils.toObject(dayOfMonths), ",");
		return this;
	}

	/** 각 날 필드 값을 입력합니다. */
	public CronExpressionBuilder dayOfMonths(String dayOfMonths) {
		this.dayOfMonths = dayOfMonths;
		return this;
	}

	/** 각 날 필드 값을 입력합니다. */
	public CronExpressionBuilder dayOfMonths(String ... dayOfMonths) {
		this.dayOfMonths = StringUtils.join(dayOfMonths, ",");
		return this;
	}

	/** 각 날 마다 이후 실행합니다. */
	public CronExpressionBuilder afterEachDayOfMonths(int start, int afterEachDayOfMonths) {
		this.dayOfMonths = start + "/" + afterEachDayOfMonths;
		return this;
	}

	/** 날 범위로 실행 */
	public CronExpressionBuilder dayOfMonthsRange(int start, int end) {
		this.dayOfMonths = start + "-" + end;
		return this;
	}

	/** 해당 월의 마지막 날에 실행합니다. */
	public CronExpressionBuilder onLastDayOfMonth() {
		this.dayOfMonths = "L";
		return this;
	}

	/** 해당 달의 마지막 평일에 실행합니다. */
	public CronExpressionBuilder onLastWeekdayOfMonth() {
		this.dayOfMonths = "LW";
		return this;
	}

	/** 각 '월'마다 실행합니다. */
	public CronExpressionBuilder months(int months) {
		this.months = String.valueOf(months);
		return this;
	}

	/** '월' 이 ?,? ... 인 경우 실행합니다. */
	public CronExpressionBuilder months(int ... months) {
		this.months = StringUtils.join(ArrayUtils.toObject(months), ",");
		return this;
	}

	/** 월 필드 값을 입력합니다. */
	public CronExpressionBuilder months(String months) {
		this.months = months;
		return this;
	}

	/** 월 필드 값을 입력합니다. */
	public CronExpressionBuilder months(String ... months) {
		this.months = StringUtils.join(months, ",");
		return this;
	}

	/** 각 월을마다 이후 실행 */
	public CronExpressionBuilder afterEachMonths(int start, int after) {
		this.months = start + "/" + after;
		return this;
	}

	/** 각 월을마다 이후 실행 */
	public CronExpressionBuilder afterEachMonths(String start, int afterEachMonths) {
		this.months = start + "/" + afterEachMonths;
		return this;
	}

	/** 월 범위로 실행 */
	public CronExpressionBuilder monthsRange(int start, int end) {
		this.months = start + "-" + end;
		return this;
	}

	/** 월 범위로 실행 */
	public CronExpressionBuilder monthsRange(String start, String end) {
		this.months = start + "-" + end;
		return this;
	}

	/**
	 * Setting day-of-week still leaves dayOfMonths as "*"; set dayOfMonths("?") too or Quartz
	 * rejects the expression.
	 */
	public CronExpressionBuilder dayOfWeeks(int dayOfWeeks) {
		this.dayOfWeeks = String.valueOf(dayOfWeeks);
		return this;
	}

	public CronExpressionBuilder dayOfWeeks(int ... dayOfWeeks) {
		this.dayOfWeeks = StringUtils.join(ArrayUtils.toObject(dayOfWeeks), ",");
		return this;
	}

	public CronExpressionBuilder dayOfWeeks(String dayOfWeeks) {
		this.dayOfWeeks = dayOfWeeks;
		return this;
	}

	public CronExpressionBuilder dayOfWeeks(String ... dayOfWeeks) {
		this.dayOfWeeks = StringUtils.join(dayOfWeeks, ",");
		return this;
	}

	/** 매주 ?마다 실행 */
	public CronExpressionBuilder eachDayOfWeeksAfter(int start, int after) {
		this.dayOfWeeks = start + "/" + after;
		return this;
	}

	/** 매주 ?마다 실행 */
	public CronExpressionBuilder afterEachDayOfWeeks(String start, int afterEachDayOfWeek) {
		this.dayOfWeeks = start + "/" + afterEachDayOfWeek;
		return this;
	}

	/** ?요일 범위마다 실행 */
	public CronExpressionBuilder dayOfWeeksRange(int start, int end) {
		this.dayOfWeeks = start + "-" + end;
		return this;
	}

	/** ?요일 범위마다 실행 */
	public CronExpressionBuilder dayOfWeeksRange(String start, String end) {
		this.dayOfWeeks = start + "-" + end;
		return this;
	}

	/** 해당 월의 마지막 ?요일마다 실행 */
	public CronExpressionBuilder onLastDayOfWeekInMonth(int dayOfWeek) {
		this.dayOfWeeks = dayOfWeek + "L";
		return this;
	}

	/** 해당 월의 마지막 ?요일마다 실행 */
	public CronExpressionBuilder onLastDayOfWeekInMonth(String dayOfWeek) {
		this.dayOfWeeks = dayOfWeek + "L";
		return this;
	}

	/** 해당 월의 ?요일의 n번째 마다 실행 */
	public CronExpressionBuilder nthDayOfWeekInMonth(int dayOfWeek, int nth) {
		// nthDayOfWeekInMonth(2, 3) gives "2#3", the third day 2 of the month.
		this.dayOfWeeks = dayOfWeek + "#" + nth;
		return this;
	}

	/** 해당 월의 ?요일의 n번째 마다 실행 */
	public CronExpressionBuilder nthDayOfWeekInMonth(String dayOfWeek, int nth) {
		this.dayOfWeeks = dayOfWeek + "#" + nth;
		return this;
	}

	public CronExpressionBuilder years(int years) {
		this.years = String.valueOf(years);
		return this;
	}

	public CronExpressionBuilder years(int ... years) {
		this.years = StringUtils.join(ArrayUtils.toObject(years), ",");
		return this;
	}

	public CronExpressionBuilder years(String years) {
		this.years = years;
		return this;
	}

	public CronExpressionBuilder years(String ... years) {
		this.years = StringUtils.join(years, ",");
		return this;
	}

	public CronExpressionBuilder afterEachYears(int start, int afterEachYears) {
		this.years = start + "/" + afterEachYears;
		return this;
	}

	public CronExpressionBuilder yearsRange(int start, int end) {
		this.years = start + "-" + end;
		return this;
	}

	/** 빌드한 표현식으로 CronSchedule을 생성합니다.  */
	public CronSchedule build() {
		// Field order is seconds, minutes, hours, day-of-month, month, day-of-week, years,
		// separated by single spaces.
		StringBuilder builder = new StringBuilder(this.seconds);
		builder.append(" ");
		builder.append(this.minutes);
		builder.append(" ");
		builder.append(this.hours);
		builder.append(" ");
		builder.append(this.dayOfMonths);
		builder.append(" ");
		builder.append(this.months);
		builder.append(" ");
		builder.append(this.dayOfWeeks);
		builder.append(" ");
		builder.append(this.years);

		// Always a single expression, so the schedule has one trigger.
		return new CronSchedule(Arrays.asList(builder.toString()));
	}
}
