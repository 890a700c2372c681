/*
 * Flattens an object into (path, value) pairs, reading only fields marked @FieldName. Nested
 * objects and Optional, List and Map fields are walked recursively, with names such as
 * "parent.child", "items[0]" or "map[key]". A value with no annotated fields of its own is a leaf
 * and keeps its object. toCsvValue later turns each leaf into text, with CsvValueDefine converting
 * map keys and most leaf types.
 */
package nts.arc.testing.data.objectcsv.convert;

import java.beans.ConstructorProperties;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import nts.arc.annotate.FieldName;
import nts.arc.primitive.PrimitiveValueBase;
import nts.gul.reflection.ClassReflection;
import nts.gul.reflection.FieldReflection;

public final class FieldValue {
	
	private final String fieldName;

	private final Object value;

	/**
	 * Reads the class's own fields first, then each superclass's up to Object; target must be
	 * non-null.
	 */
	public static List<FieldValue> readFields(Object target) {
		List<Field> fields = getFields(target.getClass());

		List<FieldValue> fieldValues = fields.stream()
				.flatMap(f -> readFields(f, target).stream())
				.collect(Collectors.toList());

		return fieldValues;
	}

	private static List<Field> getFields(Class<?> target) {
		List<Field> result = new ArrayList<>();
		result.addAll(Arrays.asList(target.getDeclaredFields()));
		Class<?> superClass = target.getSuperclass();
		if (superClass != null) {
			result.addAll(getFields(superClass));
		}

		return result;
	}

	/**
	 * Unannotated fields add nothing; a null field gives one entry with a null value. The branches
	 * test the declared type exactly, so a field declared as ArrayList or HashMap is read as a
	 * single object.
	 */
	private static List<FieldValue> readFields(Field field, Object instance) {
		FieldName fieldNameAnno = field.getAnnotation(FieldName.class);
		if (fieldNameAnno == null) {
			return Collections.emptyList();
		}
		
		String fieldName = fieldNameAnno.value();
		Object value = FieldReflection.getField(field, instance);
		if (value == null) return Arrays.asList(new FieldValue(fieldName, null));
		
		Class<?> fieldType = field.getType();
		if (fieldType.equals(Optional.class)) {
			// An empty Optional gives no entry at all, unlike a null field.
			return readOptional(fieldName, (Optional<?>) value);
		}
		if (fieldType.equals(List.class)) {
			return readList(fieldName, (List<?>) value);
		}
		if (fieldType.equals(Map.class)) {
			return readMap(fieldName, (Map<?, ?>) value);
		}
		
		return readSingleObject(fieldName, value);
	}
	
	/**
	 * A field "owner" holding an object with annotated field "name" gives "owner.name"; a String
	 * has no annotated fields and stays a leaf named "owner".
	 */
	private static List<FieldValue> readSingleObject(String fieldName, Object value) {
		List<FieldValue> childFields = readFields(value).stream()
				.map(fv -> fv.childOf(fieldName))
				.collect(Collectors.toList());
		
		if (!childFields.isEmpty()) {
			return childFields;
		}
		else {
			return Arrays.asList(new FieldValue(fieldName, value));
		}
	}

	private static List<FieldValue> readOptional(String fieldName, Optional<?> optional) {
		if (!optional.isPresent()) return Collections.emptyList();

		return readSingleObject(fieldName, optional.get());
	}

	/**
	 * Items are named by index, as "codes[0]", "codes[1]"; each item goes to readFields, which
	 * calls getClass on it, so items must be non-null.
	 */
	private static List<FieldValue> readList(String fieldName, List<?> list) {
		List<FieldValue> childList = new ArrayList<>();
		for (int i=0; i< list.size(); ++i) {
			String nameOfItem = fieldName + "[" + i + "]";
			Object item = list.get(i);
			childList.addAll(readFieldsOfCollectionItem(item, nameOfItem));
			
		}
		return childList;
	}

	/**
	 * Keys are rendered by CsvValueDefine.toCsv for their runtime class, so a key type without a
	 * define throws; entries follow the map's own iteration order.
	 */
	private static List<FieldValue> readMap(String fieldName, Map<?, ?> map) {
		List<FieldValue> childList = new ArrayList<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			String key = CsvValueDefine.toCsv(entry.getKey());
			String nameOfItem = fieldName + "[" + key + "]";
			Object item = entry.getValue();
			childList.addAll(readFieldsOfCollectionItem(item, nameOfItem));
		}
		return childList;
	}
	
	private static List<FieldValue> readFieldsOfCollectionItem(Object item, String nameOfItem) {
		List<FieldValue> itemFields = readFields(item).stream()
				.map(fv -> fv.childOf(nameOfItem))
				.collect(Collectors.toList());
		
		if (itemFields.isEmpty()) {
			// if item is simple object (e.g. Integer, String, ...)
			return Arrays.asList(new FieldValue(nameOfItem, item));
		}
		else {
			return itemFields;
		}
	}

	/**
	 * "name" under "items[0]" becomes "items[0].name", keeping the same value.
	 */
	private FieldValue childOf(String parentFieldName) {
		return new FieldValue(parentFieldName + "." + fieldName, this.value);
	}
	
	/**
	 * null gives "", an enum its toString, a PrimitiveValueBase its wrapped v(), and any other
	 * type the converter registered for its exact runtime class, which throws if absent.
	 */
	public String toCsvValue() {
		if (value == null) return "";
		
		Class<?> type = value.getClass();
		
		// enum
		if (type.isEnum()) {
			return value.toString();
		}
		
		// value object
		if (ClassReflection.isSubclass(type, PrimitiveValueBase.class)) {
			Object v = ((PrimitiveValueBase<?>) value).v();
			return v.toString();
		}
		
		return CsvValueDefine.toCsv(type, value);
	}

	@ConstructorProperties({"fieldName", "value"})
	public FieldValue(String fieldName, Object value) {
		this.fieldName = fieldName;
		this.value = value;
	}

	public String getFieldName() {
		return this.fieldName;
	}

	public Object getValue() {
		return this.value;
	}

	/**
	 * Equal when both name and value are equal, a null matching only a null.
	 */
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof FieldValue)) return false;
		final FieldValue other = (FieldValue) o;
		Object this$fieldName = this.getFieldName();
		Object other$fieldName = other.getFieldName();
		if (this$fieldName == null ? other$fieldName != null : !this$fieldName.equals(other$fieldName)) return false;
		Object this$value = this.getValue();
		Object other$value = other.getValue();
		if (this$value == null ? other$value != null : !this$value.equals(other$value)) return false;
		return true;
	}

	/**
	 * For a null name and a null value: (1*59+43)*59+43 = 6061.
	 */
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		Object $fieldName = this.getFieldName();
		result = result * PRIME + ($fieldName == null ? 43 : $fieldName.hashCode());
		Object $value = this.getValue();
		result = result * PRIME + ($value == null ? 43 : $value.hashCode());
		return result;
	}

	public String toString() {
		return "FieldValue(fieldName=" + this.getFieldName() + ", value=" + this.getValue() + ")";
	}
}
