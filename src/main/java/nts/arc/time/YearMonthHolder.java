/*
 * Year, month and month-length accessors. existsDay checks only the upper bound.
 */
package nts.arc.time;

/**
 * Year-month related interface.
 */
public interface YearMonthHolder {

	int year();

	int month();

	int lastDateInMonth();

	GeneralDate lastGeneralDate();

	default boolean existsDay(int day) { return day <= this.lastDateInMonth(); }
}
