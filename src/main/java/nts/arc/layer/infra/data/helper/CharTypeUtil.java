/*
 * Applies char-column padding to values read by reflection. A field annotated @DBCharPaddingAs
 * names a PrimitiveValue class, and CharPrimitiveValueMapper right-pads the field's string value
 * with spaces up to that class's max length. Values already at or above the length, or fields
 * without the annotation, keep their value.
 */
package nts.arc.layer.infra.data.helper;

import java.lang.reflect.Field;

import nts.arc.layer.infra.data.query.DBCharPaddingAs;
import nts.arc.primitive.PrimitiveValue;
import nts.gul.reflection.ReflectionUtil;

public class CharTypeUtil {
	
	public static String getPaddedStringIfChar(Object entity, Field primaryKeyField) {
		// The field's value is converted with toString, so a non-string key is compared as text.
		String value = ReflectionUtil.getFieldValue(primaryKeyField, entity).toString();
		
		DBCharPaddingAs annotation = primaryKeyField.getAnnotation(DBCharPaddingAs.class);
		if (annotation != null) {
			value = CharPrimitiveValueMapper.getPaddedString(value, annotation.value());
		}
		
		return value;
	}
	
	/**
	 * Mutates the given object in place: each annotated field is overwritten with its padded
	 * string, so those fields must accept a String.
	 */
	public static <T> void padCharFields(T jpaEntity) {
		ReflectionUtil.getAllFieldFromClass(jpaEntity.getClass()).stream().forEach(f -> {
			DBCharPaddingAs charPadding = f.getAnnotation(DBCharPaddingAs.class);
			if (charPadding == null) {
				return;
			}
			
			Class<? extends PrimitiveValue<String>> pvClass = charPadding.value();
			String sourceValue = ReflectionUtil.getFieldValue(f, jpaEntity).toString();
			String paddedValue = CharPrimitiveValueMapper.getPaddedString(sourceValue, pvClass);
			ReflectionUtil.setFieldValue(f, jpaEntity, paddedValue);
		});
	}

	public static boolean containsCharColumn(Object entity) {
		return ReflectionUtil
			.getStreamOfFieldsAnnotated(entity.getClass(), ReflectionUtil.Condition.ALL, DBCharPaddingAs.class)
			.findFirst().isPresent();
	}
}
