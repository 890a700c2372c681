package nts.gul.reflection;

import java.lang.reflect.Field;

/**
 * Stand-in for the maker's nts.gul library (not published): reads a field, accessible or not.
 */
public final class FieldReflection {

	private FieldReflection() {
	}

	public static Object getField(Field field, Object target) {
		return ReflectionUtil.getFieldValue(field, target);
	}
}
