package io.github.peltarel.common.jpa.converter;

import io.github.peltarel.common.util.DateUtil;
import io.github.peltarel.common.util.StringUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.persistence.AttributeConverter;

/**
 * converter for {@link String} to {@link LocalDateTime} or {@link LocalDateTime} to {@link String}
 * if the string has no time part, it is parsed as a date at LocalTime.MIN
 */
public class StringToLocalDateTimeConverter implements AttributeConverter<LocalDateTime, String> {

	@Override
	public String convertToDatabaseColumn(LocalDateTime localDateTime) {
		// Written with a 'T' between date and time, e.g. 2020-01-05T10:15:30.
		return (localDateTime == null) ? null : localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
	}
	
    @Override
    public LocalDateTime convertToEntityAttribute(String s) {
    	// Blank strings read back as null.
    	if(StringUtil.isBlank(s)) { return null; }
    	s = DateUtil.padErrorDate(s);
    	try {
            // First tries a full date-time with the shared formatter.
            return LocalDateTime.parse(s, DateUtil.generalAcceptorDateTimeFormatter());
    	} catch (DateTimeParseException e) {
    		// If that fails, the string is read as a date only and given midnight, e.g.
    		// "2020-01-05" becomes 2020-01-05T00:00; if that also fails the exception is thrown.
    		return LocalDateTime.of(LocalDate.parse(s, DateUtil.generalAcceptorDateTimeFormatter()), LocalTime.MIN);
    	}
    }
}
