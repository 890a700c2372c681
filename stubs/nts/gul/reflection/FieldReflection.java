package nts.gul.reflection;

import java.lang.reflect.Field;

import org.apache.commons.lang3.reflect.FieldUtils;

/**
 * Stand-in for the maker's nts.gul library (not published): reads a field, accessible or not.
 */
public final class FieldReflection {

	private FieldReflection() {
	}

	public static Object getField(Field field, Object target) {
		try {
			return FieldUtils.readField(field, target, true);
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}
}
