/*
 * Stores a Boolean as the text "true" or "false", mapping null to null both ways.
 */
package io.github.peltarel.common.jpa.converter;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

@Converter
public class BooleanConverter implements AttributeConverter<Boolean, String> {

    @Override
    public String convertToDatabaseColumn(Boolean b) {
        return (b == null) ? null : (b ? "true" : "false");
    }

    @Override
    public Boolean convertToEntityAttribute(String s) {
        // Any text but "true", in any case, reads as false.
        return (s == null) ? null : Boolean.parseBoolean(s);
    }
}
