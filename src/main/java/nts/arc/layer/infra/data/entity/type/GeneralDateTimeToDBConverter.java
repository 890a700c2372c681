/*
 * A JPA converter, applied automatically to every GeneralDateTime attribute, stores the value as a
 * SQL Timestamp through LocalDateTime. No zone conversion is involved, and null maps to null in
 * both directions.
 */
package nts.arc.layer.infra.data.entity.type;

import java.sql.Timestamp;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import nts.arc.time.GeneralDateTime;

@Converter(autoApply = true)
public class GeneralDateTimeToDBConverter implements AttributeConverter<GeneralDateTime, Timestamp> {
	
	@Override
	public Timestamp convertToDatabaseColumn(GeneralDateTime dateTime) {
		return dateTime == null ? null : Timestamp.valueOf(dateTime.localDateTime());
	}
	
	@Override
	public GeneralDateTime convertToEntityAttribute(Timestamp dbDateTime) {
		return dbDateTime == null ? null : GeneralDateTime.localDateTime(dbDateTime.toLocalDateTime());
	}
}
