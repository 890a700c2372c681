package nts.arc.primitive;

/**
 * The Class TimeClockPrimitiveValue.
 *
 * @param <S> the subtype of this
 */
public abstract class TimeClockPrimitiveValue<S extends TimeClockPrimitiveValue<S>>
		extends TimeAsMinutesPrimitiveValue<S> {

	public static final int MINUTES_OF_DAY = 1440;
	
	private static final long serialVersionUID = 1L;
	
	public TimeClockPrimitiveValue(int minutesFromZeroOClock) {
		super(minutesFromZeroOClock);
	}

	/**
	 * Days offset.
	 *
	 * @return the int
	 */
	public int daysOffset() {
		// Floors to whole days: -1 gives -1, -1440 gives -1, -1441 gives -2, and 1500 gives 1.
		return isNegative()
			? (this.valueAsMinutes() + 1) / MINUTES_OF_DAY - 1
			: this.valueAsMinutes() / MINUTES_OF_DAY;
	}
	
	/**
	 * Hours in day.
	 *
	 * @return the int
	 */
	public int hoursInDay() {
		// hour() can exceed 23 for values of a day or more. For example, 1500 minutes gives hour()
		// 25 and 1 here.
		return hour() % 24;
	}
	
	/**
	 * Hour.
	 *
	 * @return the int
	 */
	public int hour() {
		return positivizedMinutes() / 60;
	}
	
	/**
	 * Minute.
	 *
	 * @return the int
	 */
	public int minute() {
		return positivizedMinutes() % 60;
	}
	
	/**
	 * Forward by hours.
	 *
	 * @param hours the hours
	 * @return the s
	 */
	public S forwardByHours(int hours) {
		return newInstanceAdded(hours * 60);
	}
	
	/**
	 * Back by hours.
	 *
	 * @param hours the hours
	 * @return the s
	 */
	public S backByHours(int hours) {
		return newInstanceAdded(-hours * 60);
	}
	
	/**
	 * Forward by minutes.
	 *
	 * @param minutes the minutes
	 * @return the s
	 */
	public S forwardByMinutes(int minutes) {
		return newInstanceAdded(minutes);
	}
	
	/**
	 * Back by minutes.
	 *
	 * @param minutes the minutes
	 * @return the s
	 */
	public S backByMinutes(int minutes) {
		return newInstanceAdded(-minutes);
	}
	
	/**
	 * Gets the padded minute part.
	 *
	 * @return the padded minute part
	 */
	@Override
	protected String getPaddedMinutePart() {
		int minutePart = minute();
		return (minutePart < 10 ? "0" : "") + minutePart;
	}
	
	/**
	 * Positivized minutes.
	 *
	 * @return the int
	 */
	private int positivizedMinutes() {
		
		// A negative value is shifted up by whole days, so -30 becomes 1410, giving hour() 23 and
		// minute() 30.
		if (this.valueAsMinutes() >= 0) {
			return this.valueAsMinutes();
		}
		else {
			// Add extra-day offset to make time positive value
			return this.valueAsMinutes() + (1 + -this.valueAsMinutes() / MINUTES_OF_DAY) * MINUTES_OF_DAY;
		}
	}
}
