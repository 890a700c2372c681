package nts.arc.primitive;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nts.gul.reflection.ReflectionUtil;

/**
 * The Class TimeAsMinutesPrimitiveValue.
 *
 * @param <S> the subtype of this
 */
public abstract class TimeAsMinutesPrimitiveValue<S extends TimeAsMinutesPrimitiveValue<S>>
extends IntegerPrimitiveValue<S> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps each concrete subclass to the constructor newInstance found for it, so the reflective
	 * lookup runs once per class. Request threads share it.
	 */
	private static final Map<Class<?>, Constructor<?>> CTORS_CACHE = new ConcurrentHashMap<>();
	
	public TimeAsMinutesPrimitiveValue(Integer timeAsMinutes) {
		super(timeAsMinutes);
	}

	/**
	 * Value as minutes.
	 *
	 * @return the int
	 */
	public int valueAsMinutes() {
		return v();
	}
	
	/**
	 * Checks if is negative.
	 *
	 * @return true, if is negative
	 */
	public boolean isNegative() {
		return valueAsMinutes() < 0;
	}
	
	/**
	 * New instance added.
	 *
	 * @param minutesToBeAdded the minutes to be added
	 * @return the s
	 */
	protected S newInstanceAdded(int minutesToBeAdded) {
		// Plain int addition, so a sum past the int range wraps around.
		return newInstance(valueAsMinutes() + minutesToBeAdded);
	}
	
	/**
	 * New instance.
	 *
	 * @param newTimeAsMinutes the new time as minutes
	 * @return the s
	 */
	@SuppressWarnings("unchecked")
	protected S newInstance(int newTimeAsMinutes) {
		
		// A subclass must declare a public constructor taking a single int or Integer. When both
		// exist, int wins; when neither exists, this throws.
		Constructor<TimeAsMinutesPrimitiveValue<S>> ctor = (Constructor<TimeAsMinutesPrimitiveValue<S>>)CTORS_CACHE.get(getClass());

		if (ctor == null) {

			ctor = getConstructor(int.class); // Find primitive one at first
			if (ctor == null) {
				ctor = getConstructor(Integer.class);

				if (ctor == null) {
					throw new RuntimeException("Proper constructor not found.");
				}
			}

			CTORS_CACHE.put(getClass(), ctor);
		}

		return (S)ReflectionUtil.newInstance(ctor, new Object[] { newTimeAsMinutes });
	}
	
	/**
	 * Gets the padded minute part.
	 *
	 * @return the padded minute part
	 */
	protected abstract String getPaddedMinutePart();

	/**
	 * Gets the constructor.
	 *
	 * @param types the types
	 * @return the constructor
	 */
	private Constructor<TimeAsMinutesPrimitiveValue<S>> getConstructor(Class<?>...types) {
		
		// getConstructors returns only public constructors.
		for (Constructor<?> ctor : this.getClass().getConstructors()) {
			if (Arrays.equals(ctor.getParameterTypes(), types)) {
				return (Constructor<TimeAsMinutesPrimitiveValue<S>>)ctor;
			}
		}
		
		return null;
	}
	
	public String format() {
		// The sign, then absolute hours and minutes. For example, 135 gives "2:15", -90 gives
		// "-1:30" and -30 gives "-0:30".
		return String.format("%s%d:%02d", isNegative() ? "-" : "", Math.abs(hours()), minutesInHour());
	}
	
	private int hours() {
		return this.v() / 60;
	}
	
	private int minutesInHour() {
		return Math.abs(this.v()) % 60;
	}
}
