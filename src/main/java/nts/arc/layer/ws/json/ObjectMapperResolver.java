/*
 * A JAX-RS provider that gives the same ObjectMapper for every requested type, with this library's
 * enum and date (de)serializers registered.
 */
package nts.arc.layer.ws.json;

import javax.ws.rs.ext.ContextResolver;
import javax.ws.rs.ext.Provider;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import nts.arc.layer.ws.json.serializer.EnumDeserializer;
import nts.arc.layer.ws.json.serializer.EnumSerializer;
import nts.arc.layer.ws.json.serializer.GeneralDateDeserializer;
import nts.arc.layer.ws.json.serializer.GeneralDateTimeDeserializer;
import nts.arc.time.GeneralDate;
import nts.arc.time.GeneralDateTime;

/**
 * JAX-RS の JSON に、このライブラリの (de)serializer を登録する
 * GeneralDate, GeneralDateTime は toString の形式で書き出す
 */
@Provider
public class ObjectMapperResolver implements ContextResolver<ObjectMapper> {

	/**
	 * Built once per resolver instance. Registering against Enum.class lets the enum pair apply to
	 * any enum type. Both date types are written with their toString and read back by the
	 * library's own deserializers.
	 */
	private final ObjectMapper mapper = new ObjectMapper().registerModule(new SimpleModule()
			.addSerializer(Enum.class, new EnumSerializer())
			.addDeserializer(Enum.class, new EnumDeserializer())
			.addSerializer(GeneralDate.class, ToStringSerializer.instance)
			.addSerializer(GeneralDateTime.class, ToStringSerializer.instance)
			.addDeserializer(GeneralDate.class, new GeneralDateDeserializer())
			.addDeserializer(GeneralDateTime.class, new GeneralDateTimeDeserializer()));

	@Override
	public ObjectMapper getContext(Class<?> type) {
		// The requested type is ignored, and the one shared mapper serves every class.
		return this.mapper;
	}
}
