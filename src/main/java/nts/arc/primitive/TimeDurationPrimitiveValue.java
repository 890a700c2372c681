package nts.arc.primitive;

/**
 * The Class TimeDurationPrimitiveValue.
 *
 * @param <S> the generic type
 */
public abstract class TimeDurationPrimitiveValue<S extends TimeDurationPrimitiveValue<S>>
extends TimeAsMinutesPrimitiveValue<S> {

	private static final long serialVersionUID = 1L;
	
	public TimeDurationPrimitiveValue(int timeAsMinutes) {
		super(timeAsMinutes);
	}
	
	/**
	 * Instantiates a new time duration primitive value.
	 *
	 * @param isNegative the is negative
	 * @param hourPart the hour part
	 * @param minutePart the minute part
	 */
	public TimeDurationPrimitiveValue(boolean isNegative, int hourPart, int minutePart) {
		// Builds a signed minute count. For example, (true, 1, 30) gives -90.
		super(toMinutesAsTimeFrom(isNegative, hourPart, minutePart));
	}
	
	/**
	 * Hour.
	 *
	 * @return the int
	 */
	public int hour() {
		// hour() and minute() are magnitudes, and the sign lives only in valueAsMinutes() and
		// isNegative(). For example, -90 gives 1 and 30.
		return Math.abs(valueAsMinutes()) / 60;
	}
	
	/**
	 * Minute.
	 *
	 * @return the int
	 */
	public int minute() {
		return Math.abs(valueAsMinutes()) % 60;
	}
	
	/**
	 * Adds the hours.
	 *
	 * @param hours the hours
	 * @return the s
	 */
	public S addHours(int hours) {
		return newInstanceAdded(hours * 60);
	}
	
	/**
	 * Minus hours.
	 *
	 * @param hours the hours
	 * @return the s
	 */
	public S minusHours(int hours) {
		return newInstanceAdded(-hours * 60);
	}
	
	/**
	 * Adds the minutes.
	 *
	 * @param minutes the minutes
	 * @return the s
	 */
	public S addMinutes(int minutes) {
		return newInstanceAdded(minutes);
	}
	
	/**
	 * Minus minutes.
	 *
	 * @param minutes the minutes
	 * @return the s
	 */
	public S minusMinutes(int minutes) {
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
	 * To minutes as time from.
	 *
	 * @param isNegative the is negative
	 * @param hourPart the hour part
	 * @param minutePart the minute part
	 * @return the int
	 */
	private static int toMinutesAsTimeFrom(boolean isNegative, int hourPart, int minutePart) {
		// These assertions run only when enabled with -ea. Otherwise negative parts pass through,
		// so (false, 1, -30) gives 30.
		assert hourPart >= 0 : "hour part can not be negative: " + hourPart;
		assert minutePart >= 0 : "minute part can not be negative: " + minutePart;
		return (isNegative ? -1 : 1) * (hourPart * 60 + minutePart);
	}
}
