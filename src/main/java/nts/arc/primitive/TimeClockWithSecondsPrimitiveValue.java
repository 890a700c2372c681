package nts.arc.primitive;

/**
 * The Class TimeClockWithSecondsPrimitiveValue.
 *
 * @param <S> the subtype of this
 */
public abstract class TimeClockWithSecondsPrimitiveValue<S extends TimeClockWithSecondsPrimitiveValue<S>>
		extends TimeAsSecondsPrimitiveValue<S> {

	public static final int SECONDS_OF_DAY = 86400;
	public static final int SECONDS_OF_HOUR = 3600;
	
	private static final long serialVersionUID = 1L;
	
	public TimeClockWithSecondsPrimitiveValue(int secondsFromZeroOClock) {
		super(secondsFromZeroOClock);
	}

	/**
	 * Days offset.
	 *
	 * @return the int
	 */
	public int daysOffset() {
		// Floors to whole days: -1 s gives -1, and 90000 s gives 1.
		return isNegative()
			? (this.valueAsSeconds() + 1) / SECONDS_OF_DAY - 1
			: this.valueAsSeconds() / SECONDS_OF_DAY;
	}
	
	/**
	 * Hours in day.
	 *
	 * @return the int
	 */
	public int hoursInDay() {
		return hour() % 24;
	}
	
	/**
	 * Hour.
	 *
	 * @return the int
	 */
	public int hour() {
		return positivizedSeconds() / SECONDS_OF_HOUR;
	}
	
	/**
	 * Minute.
	 *
	 * @return the int
	 */
	public int minute() {
		// The minute within the hour: 3725 s gives hour() 1, minute() 2 and seconds() 5.
		return positivizedSeconds() / 60 % 60;
	}

	/**
	 * Second.
	 *
	 * @return the int
	 */
	public int seconds() {
		return positivizedSeconds() % 60;
	}

	/**
	 * Forward by hours.
	 *
	 * @param hours the hours
	 * @return the s
	 */
	public S forwardByHours(int hours) {
		return newInstanceAdded(hours * SECONDS_OF_HOUR);
	}
	
	/**
	 * Back by hours.
	 *
	 * @param hours the hours
	 * @return the s
	 */
	public S backByHours(int hours) {
		return newInstanceAdded(-hours * SECONDS_OF_HOUR);
	}
	
	/**
	 * Forward by minutes.
	 *
	 * @param minutes the minutes
	 * @return the s
	 */
	public S forwardByMinutes(int minutes) {
		return newInstanceAdded(minutes * 60);
	}

	/**
	 * Back by minutes.
	 *
	 * @param minutes the minutes
	 * @return the s
	 */
	public S backByMinutes(int minutes) {
		return newInstanceAdded(-minutes * 60);
	}

	/**
	 * Forward by seconds.
	 *
	 * @param seconds the seconds
	 * @return the s
	 */
	public S forwardBySeconds(int seconds) {
		return newInstanceAdded(seconds);
	}

	/**
	 * Back by seconds.
	 *
	 * @param seconds the seconds
	 * @return the s
	 */
	public S backBySeconds(int seconds) {
		return newInstanceAdded(-seconds);
	}

	/**
	 * Gets the padded second part.
	 *
	 * @return the padded second part
	 */
	@Override
	protected String getPaddedSecondPart() {
		int secondPart = seconds();
		return (secondPart < 10 ? "0" : "") + secondPart;
	}

	/**
	 * Positivized seconds.
	 *
	 * @return the int
	 */
	private int positivizedSeconds() {

		// A negative value is shifted up by whole days, so -1 s becomes 86399, giving hour() 23
		// and seconds() 59.
		if (this.valueAsSeconds() >= 0) {
			return this.valueAsSeconds();
		} else {
			// Add extra-day offset to make time positive value
			return this.valueAsSeconds() + (1 + -this.valueAsSeconds() / SECONDS_OF_DAY) * SECONDS_OF_DAY;
		}
	}
}
