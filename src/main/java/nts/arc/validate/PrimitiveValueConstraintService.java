/*
 * Builds a display text for a primitive value class's constraints and lists its constraint
 * annotations. getConstraintText walks ConstraintsByType.MAP in insertion order, picks the first
 * base type the class extends, reads that type's range, length or char-type annotations and passes
 * them as an Object array to a formatter in ConstraintTexts. The formatters and the two top-level
 * functions are public static non-final fields, so other code can replace them; the public methods
 * only delegate to whatever is assigned at call time.
 */
package nts.arc.validate;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import nts.arc.primitive.DecimalPrimitiveValue;
import nts.arc.primitive.HalfIntegerPrimitiveValue;
import nts.arc.primitive.IntegerPrimitiveValue;
import nts.arc.primitive.LongPrimitiveValue;
import nts.arc.primitive.StringPrimitiveValue;
import nts.arc.primitive.TimeClockPrimitiveValue;
import nts.arc.primitive.TimeDurationPrimitiveValue;
import nts.arc.primitive.constraint.CharType;
import nts.arc.primitive.constraint.DecimalMantissaMaxLength;
import nts.arc.primitive.constraint.DecimalMaxValue;
import nts.arc.primitive.constraint.DecimalMinValue;
import nts.arc.primitive.constraint.DecimalRange;
import nts.arc.primitive.constraint.HalfIntegerMaxValue;
import nts.arc.primitive.constraint.HalfIntegerMinValue;
import nts.arc.primitive.constraint.HalfIntegerRange;
import nts.arc.primitive.constraint.IntegerMaxValue;
import nts.arc.primitive.constraint.IntegerMinValue;
import nts.arc.primitive.constraint.IntegerRange;
import nts.arc.primitive.constraint.LongMaxValue;
import nts.arc.primitive.constraint.LongMinValue;
import nts.arc.primitive.constraint.LongRange;
import nts.arc.primitive.constraint.PrimitiveValueConstraintPackage;
import nts.arc.primitive.constraint.StringCharType;
import nts.arc.primitive.constraint.StringMaxLength;
import nts.arc.primitive.constraint.TimeMaxValue;
import nts.arc.primitive.constraint.TimeMinValue;
import nts.arc.primitive.constraint.TimeRange;

public class PrimitiveValueConstraintService {

	/**
	 * Every formatter here returns an empty string until reassigned; each receives the array built
	 * by ConstraintsByType, for example {min, max} for integers.
	 */
	public static class ConstraintTexts {
		public static Function<Object[], String> STRING_ANY = p -> "";
		public static Function<Object[], String> INTEGER    = p -> "";
		public static Function<Object[], String> DECIMAL    = p -> "";
		public static Function<Object[], String> HALF_INT   = p -> "";
		public static Function<Object[], String> TIME_DURATION = p -> "";
		public static Function<Object[], String> TIME_CLOCK    = p -> "";
		
		/**
		 * Formatters chosen per CharType for string values; a char type with no entry falls back
		 * to STRING_ANY.
		 */
		public static Map<CharType, Function<Object[], String>> STRING_BY_CHARTYPE = new HashMap<>();
		static {
			STRING_BY_CHARTYPE.put(CharType.ANY_HALF_WIDTH, p -> "");
			STRING_BY_CHARTYPE.put(CharType.ALPHA_NUMERIC, p -> "");
			STRING_BY_CHARTYPE.put(CharType.ALPHABET, p -> "");
			STRING_BY_CHARTYPE.put(CharType.NUMERIC, p -> "");
			STRING_BY_CHARTYPE.put(CharType.KANA, p -> "");
			STRING_BY_CHARTYPE.put(CharType.KATAKANA, p -> "");
			STRING_BY_CHARTYPE.put(CharType.HIRAGANA, p -> "");
		}
		
	}
	
	public static class ConstraintsByType {
		/**
		 * Order matters because GET_CONST_TEXT takes the first key the class is assignable to; the
		 * LinkedHashMap keeps insertion order, whereas a plain HashMap could let
		 * IntegerPrimitiveValue match a time type first.
		 */
		public static Map<Class<?>, Function<Class<?>, String>> MAP = new LinkedHashMap<>();
		static {
			// The time types extend IntegerPrimitiveValue, so they come first.
			MAP.put(TimeClockPrimitiveValue.class,   c -> timeClockPrimitive(c));
			MAP.put(TimeDurationPrimitiveValue.class,   c -> timeDurationPrimitive(c));
			MAP.put(DecimalPrimitiveValue.class,      c -> decimalPrimitive(c));
			MAP.put(HalfIntegerPrimitiveValue.class, c -> halfIntPrimitive(c));
			MAP.put(IntegerPrimitiveValue.class, c -> integerPrimitive(c));
			MAP.put(LongPrimitiveValue.class,    c -> longPrimitive(c));
			MAP.put(StringPrimitiveValue.class,  c -> stringPrimitive(c));
		}
		
		/**
		 * A DecimalRange annotation wins; without it both DecimalMaxValue and DecimalMinValue must
		 * be present, else getAnnotation returns null and the value() call throws a
		 * NullPointerException. The mantissa length is optional and passes as null. The array
		 * order is min, max, mantissa.
		 */
		static String decimalPrimitive(Class<?> pvClass) {

			String max;
			String min;
			DecimalRange range = pvClass.getAnnotation(DecimalRange.class);
			if (range != null) {
				max = range.max();
				min = range.min();
			}
			else {
				max = pvClass.getAnnotation(DecimalMaxValue.class).value();
				min = pvClass.getAnnotation(DecimalMinValue.class).value();
			}
			
			Integer mantissa = Optional.ofNullable(pvClass.getAnnotation(DecimalMantissaMaxLength.class))
					.map(a -> a.value())
					.orElse(null);
			
			return ConstraintTexts.DECIMAL.apply(new Object[] { min, max, mantissa });
		}
		
		/**
		 * Same lookup as decimalPrimitive but with double bounds, passed to the formatter as boxed
		 * values in {min, max} order.
		 */
		static String halfIntPrimitive(Class<?> pvClass) {

			double max;
			double min;
			HalfIntegerRange range = pvClass.getAnnotation(HalfIntegerRange.class);
			if (range != null) {
				max = range.max();
				min = range.min();
			}
			else {
				max = pvClass.getAnnotation(HalfIntegerMaxValue.class).value();
				min = pvClass.getAnnotation(HalfIntegerMinValue.class).value();
			}
			return ConstraintTexts.HALF_INT.apply(new Object[] { min, max });
		}

		/**
		 * Bounds come from IntegerRange, or else from both IntegerMaxValue and IntegerMinValue; a
		 * missing one throws as in decimalPrimitive.
		 */
		static String integerPrimitive(Class<?> pvClass) {

			int max;
			int min;
			IntegerRange range = pvClass.getAnnotation(IntegerRange.class);
			if (range != null) {
				max = range.max();
				min = range.min();
			}
			else {
				max = pvClass.getAnnotation(IntegerMaxValue.class).value();
				min = pvClass.getAnnotation(IntegerMinValue.class).value();
			}
			return ConstraintTexts.INTEGER.apply(new Object[] { min, max });
		}

		/**
		 * Long bounds are read the same way but go to the INTEGER formatter as boxed Long values,
		 * since ConstraintTexts has no separate long formatter.
		 */
		static String longPrimitive(Class<?> pvClass) {

			long max;
			long min;
			LongRange range = pvClass.getAnnotation(LongRange.class);
			if (range != null) {
				max = range.max();
				min = range.min();
			}
			else {
				max = pvClass.getAnnotation(LongMaxValue.class).value();
				min = pvClass.getAnnotation(LongMinValue.class).value();
			}
			return ConstraintTexts.INTEGER.apply(new Object[] { min, max });
		}

		/**
		 * Both StringCharType and StringMaxLength are required; a missing one makes the value()
		 * call throw. The formatter gets {charType, length}.
		 */
		static String stringPrimitive(Class<?> pvClass) {
			CharType charType = pvClass.getAnnotation(StringCharType.class).value();
			int length = pvClass.getAnnotation(StringMaxLength.class).value();
			
			Function<Object[], String> textMaker;
			if (ConstraintTexts.STRING_BY_CHARTYPE.containsKey(charType)) {
				textMaker = ConstraintTexts.STRING_BY_CHARTYPE.get(charType);
			} else {
				textMaker = ConstraintTexts.STRING_ANY;
			}
			
			return textMaker.apply(new Object[] { charType, length });
		}

		static String timeClockPrimitive(Class<?> pvClass) {
			return ConstraintTexts.TIME_CLOCK.apply(paramsTime(pvClass));
		}
		static String timeDurationPrimitive(Class<?> pvClass) {
			return ConstraintTexts.TIME_DURATION.apply(paramsTime(pvClass));
		}
		
		/**
		 * Time bounds stay as the annotation strings; TimeRange wins, else both TimeMaxValue and
		 * TimeMinValue are read, and the {min, max} result serves both the clock and duration
		 * formatters.
		 */
		static Object[] paramsTime(Class<?> pvClass) {
			String max;
			String min;
			TimeRange range = pvClass.getAnnotation(TimeRange.class);
			if (range != null) {
				max = range.max();
				min = range.min();
			}
			else {
				max = pvClass.getAnnotation(TimeMaxValue.class).value();
				min = pvClass.getAnnotation(TimeMinValue.class).value();
			}
			return new Object[] { min, max };
		}
	}
	
	/**
	 * Delegates to GET_CONST_ANNOS as assigned at call time.
	 */
	public static List<Annotation> getConstraintAnnotations(Class<?> pvClass) {
		return GET_CONST_ANNOS.apply(pvClass);
	}

	public static String getConstraintText(Class<?> pvClass) {
		return GET_CONST_TEXT.apply(pvClass);
	}

	/**
	 * Annotations of the class and the inherited ones (StringCharType of a base class) are seen.
	 * They are selected by whether their toString() contains the constraint package name.
	 */
	public static Function<Class<?>, List<Annotation>> GET_CONST_ANNOS = pvClass -> Arrays.asList(pvClass.getAnnotations())
			.stream()
			.filter(a -> a.toString().contains(PrimitiveValueConstraintPackage.NAME))
			.collect(Collectors.toList());

	/**
	 * Returns null when the class is assignable to no key in MAP, and the first matching
	 * formatter's text otherwise.
	 */
	public static Function<Class<?>, String> GET_CONST_TEXT = pvClass -> ConstraintsByType.MAP.entrySet()
			.stream()
			.filter(e -> e.getKey().isAssignableFrom(pvClass))
			.map(e -> e.getValue().apply(pvClass))
			.findFirst()
			.orElse(null);
	
}
