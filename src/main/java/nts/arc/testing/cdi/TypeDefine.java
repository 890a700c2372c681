/*
 * Holds the short type names used by the CDI test endpoint. CLASSES maps aliases to classes, and
 * CONVERTERS maps lower-case aliases to value converters. Both maps are filled once in the static
 * initializer.
 */
package nts.arc.testing.cdi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import lombok.val;
import nts.arc.time.GeneralDate;

public class TypeDefine {
	
	public static final Map<String, Class<?>> CLASSES;
	public static final Map<String, UnaryOperator<Object>> CONVERTERS;
	
	static {
		CLASSES = new HashMap<>();
		CLASSES.put("generaldate", GeneralDate.class);
		CLASSES.put("GeneralDate", GeneralDate.class);
		CLASSES.put("list", List.class);
		CLASSES.put("List", List.class);
		CLASSES.put("string", String.class);
		CLASSES.put("String", String.class);
		CLASSES.put("int", int.class);
		CLASSES.put("Integer", Integer.class);
		CLASSES.put("boolean", boolean.class);
		CLASSES.put("Boolean", Boolean.class);
		
		CONVERTERS = new HashMap<>();
		// The value's string form is parsed as a GeneralDate with the pattern yyyyMMdd.
		CONVERTERS.put("generaldate", v -> GeneralDate.fromString(v.toString(), "yyyyMMdd"));
	}
	
	public static Class<?> classOf(String typeName) {
		
		// The lookup is case-sensitive, which is why both spellings are registered for some names,
		// while "integer" is not registered and throws.
		val clazz = CLASSES.get(typeName);
		
		if (clazz != null) {
			return clazz;
		}
		
		throw new RuntimeException("not supported: " + typeName);
	}
	
	public static UnaryOperator<Object> converterFor(String typeName) {
		
		// The name is lower-cased first, so "GeneralDate" also gets the date converter.
		val converter = CONVERTERS.get(typeName.toLowerCase());
		if (converter != null) {
			return converter;
		}
		
		// no converter registered: pass the value through unchanged
		return v -> v;
	}
	
}
