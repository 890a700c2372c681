package nts.arc.layer.ws.json.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.ZonedDateTime;

import nts.arc.time.GeneralDateTime;

/**
 * The Class GeneralDateTimeDeserializer.
 * Keeps the local date-time of the zoned input string without converting it to another time zone.
 */
public class GeneralDateTimeDeserializer extends JsonDeserializer<GeneralDateTime> {

	/**
	 * Deserialize.
	 *
	 * @param p the JsonParser
	 * @param ctxt the DeserializationContext
	 * @return the GeneralDateTime
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws JsonProcessingException the json processing exception
	 */
	@Override
	public GeneralDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		// The input must carry an offset or zone, for example 2020-01-01T09:00+09:00; a string
		// without one fails to parse.
		ZonedDateTime zdt = ZonedDateTime.parse(p.getValueAsString(""));
		// The zone is dropped, so 09:00+09:00 and 09:00Z both become local 09:00.
		return GeneralDateTime.localDateTime(zdt.toLocalDateTime());
	}

}
