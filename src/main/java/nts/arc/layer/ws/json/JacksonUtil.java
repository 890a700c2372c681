/*
 * Reflection helpers for the JSON (de)serializers: a field lookup that searches superclasses, and
 * a package-name test.
 */
package nts.arc.layer.ws.json;

import org.apache.commons.lang3.reflect.FieldUtils;

import java.lang.reflect.Field;

/**
 * Jackson の (de)serializer 用
 */
public final class JacksonUtil {

	private JacksonUtil() {
	}

	/**
	 * @return 指定した名前のフィールド（スーパークラスも探す）、なければ null
	 */
	public static Field getDeclaredField(Class<?> type, String fieldName) {
		// forceAccess true also finds non-public fields; a null name returns null without
		// searching.
		return fieldName == null ? null : FieldUtils.getField(type, fieldName, true);
	}

	public static boolean isInNtsPackage(Class<?> type) {
		// e.g. nts.arc.time.GeneralDate gives true, and java.lang.String gives false.
		return type.getName().startsWith("nts.");
	}
}
