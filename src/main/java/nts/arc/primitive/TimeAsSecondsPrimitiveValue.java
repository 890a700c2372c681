package nts.arc.primitive;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nts.gul.reflection.ReflectionUtil;

/**
 * The Class TimeAsSecondsPrimitiveValue.
 *
 * @param <S> the subtype of this
 */
public abstract class TimeAsSecondsPrimitiveValue<S extends TimeAsSecondsPrimitiveValue<S>>
		extends IntegerPrimitiveValue<S> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Maps each concrete subclass to the constructor newInstance found for it. Request threads
	 * share it.
	 */
	private static final Map<Class<?>, Constructor<?>> CTORS_CACHE = new ConcurrentHashMap<>();
	
	public TimeAsSecondsPrimitiveValue(Integer timeAsSeconds) {
		super(timeAsSeconds);
	}

	/**
	 * Value as seconds.
	 *
	 * @return the int
	 */
	public int valueAsSeconds() {
		return v();
	}
	
	/**
	 * Checks if is negative.
	 *
	 * @return true, if is negative
	 */
	public boolean isNegative() {
		return valueAsSeconds() < 0;
	}
	
	/**
	 * New instance added.
	 *
	 * @param secondsToBeAdded the seconds to be added
	 * @return the s
	 */
	protected S newInstanceAdded(int secondsToBeAdded) {
		// Plain int addition, so a sum past the int range wraps around.
		return newInstance(valueAsSeconds() + secondsToBeAdded);
	}
	
	/**
	 * New instance.
	 *
	 * @param newTimeAsSeconds the new time as seconds
	 * @return the s
	 */
	@SuppressWarnings("unchecked")
	protected S newInstance(int newTimeAsSeconds) {
		
		// A subclass must declare a public constructor taking a single int or Integer. The int
		// form is tried first; when neither exists, this throws.
		Constructor<TimeAsSecondsPrimitiveValue<S>> ctor = (Constructor<TimeAsSecondsPrimitiveValue<S>>)CTORS_CACHE.get(getClass());
		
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
		
		return (S)ReflectionUtil.newInstance(ctor, new Object[] { newTimeAsSeconds });
	}
	
	/**
	 * Gets the padded second part.
	 *
	 * @return the padded second part
	 */
	protected abstract String getPaddedSecondPart();

	/**
	 * Gets the constructor.
	 *
	 * @param types the types
	 * @return the constructor
	 */
	private Constructor<TimeAsSecondsPrimitiveValue<S>> getConstructor(Class<?>...types) {
		
		// Only public constructors are searched.
		for (Constructor<?> ctor : this.getClass().getConstructors()) {
			if (Arrays.equals(ctor.getParameterTypes(), types)) {
				return (Constructor<TimeAsSecondsPrimitiveValue<S>>)ctor;
			}
		}

		return null;
	}
}
