/*
 * Wraps a year number as an integer primitive value.
 */
package nts.arc.time.calendar;

import nts.arc.primitive.IntegerPrimitiveValue;

/**
 * 年
 */
public class Year extends IntegerPrimitiveValue<Year> {

	private static final long serialVersionUID = 1L;

	public Year(int year) {
		super(year);
	}
}
