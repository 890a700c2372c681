/*
 * Adds time-of-day fields and a date-only conversion to the date holder.
 */
package nts.arc.time;

public interface YearMonthDayTimeHolder extends YearMonthDayHolder {
	int hours();
	int minutes();
	int seconds();
	GeneralDate toDate();
}
