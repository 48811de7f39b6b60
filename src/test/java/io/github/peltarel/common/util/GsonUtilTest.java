/*
 * Pins the JSON forms produced by GsonUtil's shared Gson and its helpers, plus two Jackson
 * serializer and deserializer classes it provides. Numbers are written as strings, LocalDate as
 * ISO text, ZonedDateTime as epoch seconds and Instant as ISO text. The remaining tests cover the
 * object check, the per-value stringifying helper and the deprecated expand and flatten helpers.
 */
package io.github.peltarel.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GsonUtilTest {

    @Test
    void sharedGsonWritesNumbersAsStringsAndDatesInItsForms() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("int", 1);
        values.put("long", 2L);
        values.put("date", LocalDate.of(2021, 3, 4));
        values.put("zoned", ZonedDateTime.parse("2021-01-01T09:00:00.999+09:00[Asia/Seoul]"));
        values.put("instant", Instant.ofEpochSecond(1609459200));
        // 09:00:00.999 in Seoul is 00:00:00.999 UTC, which is epoch second 1609459200. The .999
        // fraction is dropped, and reading that number back gives 09:00 Seoul with no
        // milliseconds.
        assertEquals("{\"int\":\"1\",\"long\":\"2\",\"date\":\"2021-03-04\",\"zoned\":1609459200,"
                + "\"instant\":\"2021-01-01T00:00:00Z\"}", GsonUtil.toJson(values));

        assertEquals(ZonedDateTime.parse("2021-01-01T09:00+09:00[Asia/Seoul]"),
                GsonUtil.fromJson("1609459200", ZonedDateTime.class));
        assertEquals(LocalDate.of(2021, 3, 4), GsonUtil.fromJson("\"2021-03-04\"", LocalDate.class));
        // toMap goes through the same Gson, so the number 7 comes back as the string "7".
        assertEquals("7", GsonUtil.toMap(Map.of("count", 7)).get("count"));
    }

    @Test
    void isJSONObjectRefusesBareStringsAndBrokenJson() {
        assertTrue(GsonUtil.isJSONObject("{\"a\":1}"));
        // A JSON array also counts as an object here; a bare string literal does not, and neither
        // does truncated text.
        assertTrue(GsonUtil.isJSONObject("[1]"));
        assertFalse(GsonUtil.isJSONObject("\"text\""));
        assertFalse(GsonUtil.isJSONObject("{\"a\":"));
    }

    @Test
    void powerSerializedJsonTurnsValuesIntoJsonText() {
        // Each top-level value is replaced by its own JSON text as a string. The object {"b":1}
        // becomes the string "{\"b\":1}", and "d" becomes "\"d\"". Array input is returned
        // unchanged.
        assertEquals("{\"a\":\"{\\\"b\\\":1}\",\"c\":\"\\\"d\\\"\"}",
                GsonUtil.getPowerSerializedJson("{\"a\":{\"b\":1},\"c\":\"d\"}"));
        assertEquals("[1]", GsonUtil.getPowerSerializedJson("[1]"));
    }

    @Test
    @SuppressWarnings("deprecation")
    void deprecatedHelpersExpandAndFlattenNestedJson() {
        // A string value that holds JSON is parsed into a nested element.
        assertEquals("{\"a\":{\"b\":1}}", GsonUtil.makeJsonElement(Map.of("a", "{\"b\":1}")).toString());

        JsonObject root = new JsonObject();
        GsonUtil.makePlaneJsonObject("a", JsonParser.parseString("{\"b\":{\"c\":1},\"0\":\"x\"}"), root);
        // Flattening writes an entry under the dotted path for each nested object as well as for
        // its leaves, and a key of "0" becomes an index suffix, as in "a[0]".
        assertEquals("{\"a.b\":{\"c\":1},\"a.b.c\":1,\"a[0]\":\"x\"}", root.toString());
    }

    @Test
    void jacksonClassesReadOffsetTimesAndKeepRawJson() throws Exception {
        ObjectMapper mapper = new ObjectMapper().registerModule(new SimpleModule()
                .addSerializer(String.class, new GsonUtil.StringToInstantSerializer())
                .addDeserializer(String.class, new GsonUtil.ObjectToStringDeserializer()));
        // The serializer parses an offset date-time and writes its Instant as seconds and nanos
        // strings. 09:00:00.500+09:00 is 00:00:00.5 UTC, so it becomes 1609459200 seconds and
        // 500000000 nanos.
        assertEquals("{\"seconds\":\"1609459200\",\"nanos\":\"500000000\"}",
                mapper.writeValueAsString("2021-01-01T09:00:00.500+09:00"));
        // When String is requested, the deserializer keeps any JSON value as its raw text.
        assertEquals("{\"a\":[1,2]}", mapper.readValue("{\"a\":[1,2]}", String.class));
    }
}
