/*
 * Writes dates as ISO yyyy-MM-dd text and reads them back, after DateUtil padding, through
 * DateUtil's shared formatter.
 */
package io.github.peltarel.common.jpa.converter;

import io.github.peltarel.common.util.DateUtil;
import io.github.peltarel.common.util.StringUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.persistence.AttributeConverter;

/**
 * converter for {@link String} to {@link LocalDate} or {@link LocalDate} to {@link String}
 */
public class StringToLocalDateConverter implements AttributeConverter<LocalDate, String> {

	@Override
	public String convertToDatabaseColumn(LocalDate localDate) {
		return (localDate == null) ? null : localDate.format(DateTimeFormatter.ISO_LOCAL_DATE);
	}
	
    @Override
    public LocalDate convertToEntityAttribute(String s) {
    	// Blank or null text yields null, so parsing never sees empty input.
    	if(StringUtil.isBlank(s)) { return null; }
    	s = DateUtil.padErrorDate(s);
        // Text the formatter rejects throws DateTimeParseException.
        return LocalDate.parse(s, DateUtil.generalAcceptorDateTimeFormatter());
    }
}
