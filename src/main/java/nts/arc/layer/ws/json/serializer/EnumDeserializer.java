package nts.arc.layer.ws.json.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import nts.arc.enums.EnumAdaptor;
import nts.arc.enums.EnumConstant;
import nts.arc.layer.ws.json.JacksonUtil;

/**
 * The Class EnumDeserializer.
 */
public class EnumDeserializer extends JsonDeserializer<Enum> implements ContextualDeserializer {

	/** The enum type Jackson resolved for the value being read; null until contextualized. */
	private final Class<Enum<?>> enumClass;

	public EnumDeserializer() {
		this(null);
	}

	private EnumDeserializer(Class<Enum<?>> enumClass) {
		this.enumClass = enumClass;
	}

	/**
	 * Takes the declared type of the value, which array items and root values have too.
	 */
	@Override
	public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property) {
		return ctxt.getContextualType() == null ? this
				: new EnumDeserializer((Class<Enum<?>>) ctxt.getContextualType().getRawClass());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.
	 * fasterxml.jackson.core.JsonParser,
	 * com.fasterxml.jackson.databind.DeserializationContext)
	 */
	@Override
	public Enum deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		// Only integer and string tokens are resolved; any other token, including JSON null,
		// yields null without consuming anything more.
		JsonToken curr = p.getCurrentToken();
		if (curr == JsonToken.VALUE_NUMBER_INT) {
			// Number expression. Try to read it as an integer.
			int value = p.getIntValue();
			// The enum type is the resolved one, else the declared field on the object being
			// populated.
			return getEnum(value, getTargetType(p));
		}

		if (curr == JsonToken.VALUE_STRING) {
			// String expression: find the constant by its field name, then resolve it by its value.
			String valueName = p.getValueAsString("");
			Class<Enum<?>> enumClass = getTargetType(p);
			// A string must match a constant's field name exactly; an unknown name is an input
			// error.
			EnumConstant constant = getEnumConstant(valueName, enumClass);
			if (constant == null) {
				throw ctxt.weirdStringException(valueName, enumClass, "not a name of the enum");
			}
			return getEnum(constant.getValue(), enumClass);
		}

		return null;
	}

	/**
	 * Gets the enum constant.
	 *
	 * @param valueName the value name
	 * @param enumClass the enum class
	 * @return the enum constant
	 */
	// Get the value corresponding to the value name.
	private EnumConstant getEnumConstant(String valueName, Class<Enum<?>> enumClass) {
		List<EnumConstant> enumConstants = EnumAdaptor.convertToValueNameList(enumClass);
		// The first constant whose field name equals the input wins; the comparison is
		// case-sensitive.
		return enumConstants.stream()
				.filter(c -> valueName.equals(c.getFieldName())).findFirst().orElse(null);
	}
	
	private Class<Enum<?>> getTargetType(JsonParser p) throws IOException {
		return this.enumClass != null ? this.enumClass : (Class<Enum<?>>) getTargetField(p).getType();
	}

	/**
	 * Gets the target field.
	 *
	 * @param p the p
	 * @return the target field
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private Field getTargetField(JsonParser p) throws IOException {
		// Uses the parser's current name as the field name, so the parser must be positioned on a
		// property of a known current value.
		return JacksonUtil.getDeclaredField(p.getCurrentValue().getClass(), p.getCurrentName());
	}

	/**
	 * Gets the enum.
	 *
	 * @param value the value
	 * @param enumClass the enum class
	 * @return the enum
	 */
	private Enum getEnum(int value, Class<Enum<?>> enumClass) {
		return EnumAdaptor.valueOf(value, enumClass);
	}

}
