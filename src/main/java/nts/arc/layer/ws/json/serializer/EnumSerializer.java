package nts.arc.layer.ws.json.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.lang.reflect.Field;

import nts.arc.bean.SingletonBeansSoftCache;
import nts.arc.enums.EnumConstant;
import nts.arc.i18n.I18NResources;
import nts.arc.layer.ws.json.JacksonUtil;

/**
 * Enum 単位でのSerialize処理を記述するSerializer
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class EnumSerializer extends JsonSerializer<Enum> {

	/**
	 * Writes the enum as its name, or as an <code>EnumConstant</code> when the field is annotated with {@link EnumObject}.
	 * 
	 */
	@Override
	public void serialize(Enum value, JsonGenerator gen, SerializerProvider serializers)
			throws IOException, JsonProcessingException {
		
		// Only nts enum type support adaptor.
		JsonStreamContext outputContext = gen.getOutputContext();
		Object currentValue = gen.getCurrentValue();
		// Plain name output is used for enums outside the nts package or when no owning object is
		// known, such as enums inside collections.
		if (currentValue != null && JacksonUtil.isInNtsPackage(value.getClass())) {

			// The field is found by the JSON property name, so a renamed property finds no field
			// and falls back to the name.
			Field currentField = JacksonUtil.getDeclaredField(currentValue.getClass(),
					outputContext.getCurrentName());
			if (currentField != null && currentField.isAnnotationPresent(EnumObject.class)) {
				gen.writeObject(getEnumConstant(value));
			} else {
				gen.writeObject(value.name());
			}

		} else {
			gen.writeObject(value.name());
		}
	}

	/**
	 * Gets the enum constant.
	 *
	 * @param value the value
	 * @return the enum constant
	 */
	// Construct adapted data object from enum attributes.
	private EnumConstant getEnumConstant(Enum value) {
		Field valueField = getValueField(value.getClass());
		Field textField = getTextField(value.getClass());
		return new EnumConstant(getValue(valueField, value), value.name(), getText(textField, value));
	}

	/**
	 * Gets the value field.
	 *
	 * @param enumClass the enum class
	 * @return the value field
	 */
	// Get the value field. Value field is always public and named value.
	private Field getValueField(Class<?> enumClass) {
		try {
			// getField finds only public fields, including inherited ones; a missing field fails
			// serialization of annotated fields.
			return enumClass.getField("value");
		} catch (NoSuchFieldException | SecurityException ex) {
			throw new IllegalArgumentException(String.format("value field is not defined: %s", enumClass.getName()), ex);
		}
	}

	/**
	 * Gets the text field.
	 *
	 * @param enumClass the enum class
	 * @return the text field
	 */
	// Get the text field. Text field supposed to be a public field named nameId.
	// If there is no such field, text field also does not exist.
	private Field getTextField(Class<?> enumClass) {
		try {
			return enumClass.getField("nameId");
		} catch (NoSuchFieldException | SecurityException ex) {
			// The nameId field is optional.
			return null;
		}
	}

	/**
	 * Gets the value.
	 *
	 * @param valueField the value field
	 * @param constant the constant
	 * @return the value
	 */
	// Get value actually.
	private int getValue(Field valueField, Enum<?> constant) {
		try {
			// The cast requires value to be an int field; any other type throws
			// ClassCastException, not one of the caught exceptions.
			return (int) valueField.get(constant);
		} catch (IllegalArgumentException | IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Gets the text.
	 *
	 * @param field the field
	 * @param constant the constant
	 * @return the text
	 */
	// Get text actually.
	private String getText(Field field, Enum<?> constant) {
		try {
			String current = field == null ? null : (String) field.get(constant);

			// If nothing to display, fall back to the type and constant name.
			if (current == null) {
				// For example, constant ACTIVE of enum Status gives the key Enum_Status_ACTIVE.
				current = "Enum_" + constant.getClass().getSimpleName() + "_" + constant.toString();
			}

			// An empty nameId skips localization and is returned as an empty string.
			if (!current.isEmpty()) {
				I18NResources internationalization = SingletonBeansSoftCache.get(I18NResources.class);
				// An unknown resource key leaves the key itself as the text.
				current = internationalization.localize(current).orElse(current);
			}

			return current;
		} catch (IllegalArgumentException | IllegalAccessException ex) {
			throw new RuntimeException(ex);
		}
	}
}
