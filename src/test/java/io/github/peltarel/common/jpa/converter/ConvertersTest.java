/*
 * Pins the column text that the JPA attribute converters write and read. Booleans are stored as
 * "true" or "false". Dates are written in ISO form but read leniently from unpadded or
 * slash-separated input. A GsonConverter type is stored as JSON, for either one object or a list.
 * Blank, empty or null input reads back as null.
 */
package io.github.peltarel.common.jpa.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConvertersTest {

    /**
     * Tag is both the converter under test and the value it converts; the no-argument constructor
     * exists so an instance can be made only to call the converter methods.
     */
    static class Tag implements GsonConverter {
        String name;

        Tag() {
        }

        Tag(String name) {
            this.name = name;
        }
    }

    @Test
    void booleanConverterStoresText() {
        BooleanConverter converter = new BooleanConverter();
        assertEquals("true", converter.convertToDatabaseColumn(true));
        assertNull(converter.convertToDatabaseColumn(null));
        // "TRUE" reads as true while "yes" reads as false, so matching ignores case and any other
        // text counts as false.
        assertTrue(converter.convertToEntityAttribute("TRUE"));
        assertFalse(converter.convertToEntityAttribute("yes"));
        assertNull(converter.convertToEntityAttribute(null));
    }

    @Test
    void dateConvertersReadLenientInput() {
        StringToLocalDateConverter dates = new StringToLocalDateConverter();
        assertEquals("2021-03-04", dates.convertToDatabaseColumn(LocalDate.of(2021, 3, 4)));
        // Single-digit month and day, slash separators and a trailing time part are all accepted.
        // For example, "2021-3-4 9:5:7" gives 4 March 2021 with the time dropped.
        assertEquals(LocalDate.of(2021, 3, 4), dates.convertToEntityAttribute("2021/3/4"));
        assertEquals(LocalDate.of(2021, 3, 4), dates.convertToEntityAttribute("2021-3-4 9:5:7"));
        // A single space counts as empty and gives null rather than a parse error.
        assertNull(dates.convertToEntityAttribute(" "));

        StringToLocalDateTimeConverter dateTimes = new StringToLocalDateTimeConverter();
        LocalDateTime dateTime = LocalDateTime.of(2021, 3, 4, 9, 5, 7);
        assertEquals("2021-03-04T09:05:07", dateTimes.convertToDatabaseColumn(dateTime));
        assertEquals(dateTime, dateTimes.convertToEntityAttribute("2021-3-4 9:5:7"));
        // A 'T' separator works as well as a space, and the next line shows that a date with no
        // time part reads as midnight.
        assertEquals(LocalDateTime.of(2021, 1, 2, 2, 4, 5), dateTimes.convertToEntityAttribute("2021-1-2T2:4:5"));
        assertEquals(LocalDateTime.of(2021, 3, 4, 0, 0), dateTimes.convertToEntityAttribute("2021/3/4"));
        assertNull(dateTimes.convertToEntityAttribute(""));
    }

    @Test
    void gsonConverterStoresObjectOrListAsJson() {
        Tag converter = new Tag();
        String one = converter.convertToDatabaseColumn(new Tag("a"));
        assertEquals("{\"name\":\"a\"}", one);
        // Reading back returns Object, so the result is cast. When the stored text is a JSON
        // array, the same converter returns a List whose elements are Tags.
        assertEquals("a", ((Tag) converter.convertToEntityAttribute(one)).name);

        String many = converter.convertToDatabaseColumn(List.of(new Tag("a"), new Tag("b")));
        assertEquals("[{\"name\":\"a\"},{\"name\":\"b\"}]", many);
        List<?> tags = (List<?>) converter.convertToEntityAttribute(many);
        assertEquals("b", ((Tag) tags.get(1)).name);

        assertNull(converter.convertToEntityAttribute(""));
    }
}
