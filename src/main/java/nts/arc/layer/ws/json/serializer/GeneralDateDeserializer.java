package nts.arc.layer.ws.json.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;

import nts.arc.time.GeneralDate;

/**
 * The Class GeneralDateDeserializer.
 */
public class GeneralDateDeserializer extends JsonDeserializer<GeneralDate> {

	/* (non-Javadoc)
	 * @see com.fasterxml.jackson.databind.JsonDeserializer#deserialize(com.fasterxml.jackson.core.JsonParser, com.fasterxml.jackson.databind.DeserializationContext)
	 */
	@Override
	public GeneralDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		
		// The instant is converted to a date in the system default time zone.
		return GeneralDate.localDate(Instant.parse(p.getValueAsString("")).atZone(ZoneId.systemDefault()).toLocalDate());
	}

}
