/*
 * A JPA converter, applied automatically to every GeneralDate attribute, stores it as a SQL Date
 * through LocalDate. Null passes through as null both ways.
 */
package nts.arc.layer.infra.data.entity.type;

import java.sql.Date;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import nts.arc.time.GeneralDate;

@Converter(autoApply = true)
public class GeneralDateToDBConverter implements AttributeConverter<GeneralDate, Date>{

	@Override
	public Date convertToDatabaseColumn(GeneralDate gDate) {
		return gDate == null ? null : Date.valueOf(gDate.localDate());
	}
	
	@Override
	public GeneralDate convertToEntityAttribute(Date date) {
		return date == null ? null : GeneralDate.localDate(date.toLocalDate());
	}
}
