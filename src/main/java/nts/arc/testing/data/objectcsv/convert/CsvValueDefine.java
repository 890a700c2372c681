/*
 * Keeps, per Java class, a reader that builds a value from a named field of an ObjectCsvRecord and
 * a writer that turns a value back into CSV text. The static block fills DEFINES when the class
 * loads. read and toCsv then look up the exact class and throw when it is missing, so a subclass
 * of a registered type is not found.
 */
package nts.arc.testing.data.objectcsv.convert;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;
import nts.arc.time.YearMonth;
import nts.arc.time.calendar.period.DatePeriod;
import nts.gul.util.value.Finally;

public class CsvValueDefine {

	/**
	 * Public and mutable; a later define for the same class replaces the entry.
	 */
	public final static Map<Class<?>, CsvValueDefine> DEFINES = new HashMap<>();

	private final BiFunction<ObjectCsvRecord, String, Object> read;

	private final Function<Object, String> toCsv;

	static {
		define(String.class, (r, f) -> r.read(f).asStr());
		define(int.class, (r, f) -> r.read(f).asInt());
		// Wrapper and object types read through the Optional accessors, so an absent value becomes
		// null, while int and double use the plain accessors.
		define(Integer.class, (r, f) -> r.read(f).asIntOpt().orElse(null));
		define(double.class, (r, f) -> r.read(f).asDouble());
		define(Double.class, (r, f) -> r.read(f).asDoubleOpt().orElse(null));
		define(BigDecimal.class, (r, f) -> r.read(f).asStrOpt().map(BigDecimal::new).orElse(null));
		// Finally always reads as empty and always writes "".
		define(Finally.class, (r, f) -> Finally.empty(), v -> "");

		// Dates read and write with this pattern, for example 20240131.
		String FORMAT = "yyyyMMdd";
		define(GeneralDate.class, (r, f) -> r.read(f).asStrOpt().map(s -> GeneralDate.fromString(s, FORMAT)).orElse(null),
			v -> ((GeneralDate) v).toString(FORMAT));

		// Reading and writing use the same pattern and the same "-" separator.
		define(DatePeriod.class, (r, f) -> r.read(f).asStrOpt().map(s -> DatePeriod.fromString(s, FORMAT, "-")).orElse(null),
			v -> ((DatePeriod) v).toString(FORMAT, "-"));

		// A date-time looks like 20240131.153000, with a 24-hour clock. Both directions use the
		// same pattern, so the string round-trips.
		String FORMAT1 = "yyyyMMdd.HHmmss";
		define(GeneralDateTime.class,
				(r, f) -> r.read(f).asStrOpt().map(s -> GeneralDateTime.fromString(s, FORMAT1)).orElse(null),
				v -> ((GeneralDateTime) v).toString(FORMAT1));

		// Read from an integer field and written from v(), so both directions pass through the
		// same number.
		define(YearMonth.class, (r, f) -> r.read(f).asIntOpt().map(YearMonth::new).orElse(null),
				v -> ((YearMonth) v).v().toString());
	}

	/**
	 * Values of these types are written with their own toString.
	 */
	private static void define(Class<?> type, BiFunction<ObjectCsvRecord, String, Object> read) {
		define(type, read, Object::toString);
	}

	private static void define(Class<?> type, BiFunction<ObjectCsvRecord, String, Object> read,
			Function<Object, String> toCsv) {
		CsvValueDefine define = new CsvValueDefine(read, toCsv);
		DEFINES.put(type, define);
	}

	/**
	 * Throws if the type is not registered, naming the type and field.
	 */
	public static Object read(Class<?> type, ObjectCsvRecord record, String fieldName) {
		CsvValueDefine define = DEFINES.get(type);
		if (define == null) {
			throw new RuntimeException("not found: " + type.getName() + ", " + fieldName);
		}

		return define.read.apply(record, fieldName);
	}

	public static String toCsv(Class<?> type, Object value) {
		CsvValueDefine define = DEFINES.get(type);
		if (define == null) {
			throw new RuntimeException("not found: " + type.getName() + ", " + value);
		}

		return define.toCsv.apply(value);
	}
	
	/**
	 * Uses the runtime class, so the value must be non-null and its exact class registered;
	 * FieldValue uses this for map keys.
	 */
	public static String toCsv(Object value) {
		return toCsv(value.getClass(), value);
	}

	private CsvValueDefine(BiFunction<ObjectCsvRecord, String, Object> read, Function<Object, String> toCsv) {
		this.read = read;
		this.toCsv = toCsv;
	}
}
