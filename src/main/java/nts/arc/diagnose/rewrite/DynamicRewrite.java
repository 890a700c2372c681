/*
 * Overwrites a static field of a class loaded through the current thread's context class loader,
 * using a value parsed from text. Only int, boolean and String fields, primitive or boxed, are
 * accepted; any other type throws.
 */
package nts.arc.diagnose.rewrite;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import lombok.SneakyThrows;

public class DynamicRewrite {
	@SneakyThrows
	public static void rewrite(String classFqn, String fieldName, String newValue) {
		Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(classFqn);
		Field targetField = clazz.getDeclaredField(fieldName);
		targetField.setAccessible(true);
		if (Modifier.isFinal(targetField.getModifiers())) {
			// final を外して書き換え可能にする（JDK 12 以降は modifiers を触れないため final のときだけ）
			Field modifiersField = Field.class.getDeclaredField("modifiers");
			modifiersField.setAccessible(true);
			modifiersField.setInt(targetField, targetField.getModifiers() & ~Modifier.FINAL & ~Modifier.PRIVATE);
		}

		Class<?> fieldType = targetField.getType();
		Object value;
		if (fieldType.equals(int.class) || fieldType.equals(Integer.class)) {
			value = Integer.parseInt(newValue);
		} else if (fieldType.equals(boolean.class) || fieldType.equals(Boolean.class)) {
			// Any text other than "true", in any letter case, yields false.
			value = newValue.toLowerCase().equals("true");
		} else if (fieldType.equals(String.class)) {
			value = newValue;
		}
		else {
			throw new RuntimeException("非対応の型：" + fieldType);
		}

		// The null target means the field must be static.
		targetField.set(null, value);
	}
}
