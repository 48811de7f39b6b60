/*
 * Shared JSON helpers built around one lazily created Gson whose adapters write Integer and Long
 * as strings, ZonedDateTime as epoch seconds, LocalDate as ISO dates and Instant as ISO-8601 text.
 * toMap, toJson and fromJson all go through Gson(), so these adapters shape every round trip. The
 * deprecated helpers walk a Gson tree, either turning string values that hold JSON text into
 * nested elements or flattening nested objects into one object keyed by path. The two Jackson
 * classes are separate and are not registered in this Gson.
 */
package io.github.peltarel.common.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonUtil {
    private static final Logger log = LoggerFactory.getLogger(GsonUtil.class);
    public static final int KEY_FILTER_NONE = 0;
    public static final int KEY_FILTER_EXCLUDE = 1;
    public static final int KEY_FILTER_INCLUDE = 2;

    private static Gson gson = null;

    /**
     * Built on the first call and reused afterwards.
     */
    public static Gson Gson() {
        if (gson == null) {
            gson = buildApGson();
        }
        return gson;
    }

    /**
     * Converts by serializing and reparsing, so Integer and Long values come back as strings,
     * ZonedDateTime as an epoch-second number, and other numbers as Double.
     */
    public static Map toMap(Object anyObject) {
        return fromJson(toJson(anyObject), Map.class);
    }

    public static <T> T fromJson(String json, Type type) {
        return Gson().fromJson(json, type);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return Gson().fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return Gson().toJson(object);
    }

    @Deprecated
    public static JsonElement makeJsonElement(Object anyObject) {
        return makeJsonElement(Gson().toJsonTree(anyObject));
    }

    @Deprecated
    public static JsonElement makeJsonElement(JsonElement target) {

        // Only string primitives are examined: text starting with the '[ or '{ marker loses every
        // occurrence of that marker and stays a string, and text starting with # is kept as is.
        if (target.isJsonPrimitive()) {
            if (target.getAsString().startsWith("'[")) {
                return new JsonPrimitive(
                        target.getAsString().replace("'[", "[")
                );
            } else if (target.getAsString().startsWith("'{")) {
                return new JsonPrimitive(
                        target.getAsString().replace("'{", "{")
                );
            } else if (target.getAsString().startsWith("#")) {
                return new JsonPrimitive(target.getAsString());
            } else {
                // Tries the text as an object, then as an array, ignoring failures: after a
                // successful object parse the second getAsString throws, so the object is kept;
                // other text stays the original primitive, and an empty string parses to null.
                try {
                    target = Gson().fromJson(target.getAsString(), JsonObject.class);
                } catch (Exception e) {
                }

                try {
                    target = Gson().fromJson(target.getAsString(), JsonArray.class);
                } catch (Exception e) {
                }

            }
        }

        if (target != null) {

            // Children are rewritten in place, so the argument tree itself is changed as well as
            // returned.
            if (target.isJsonObject()) {
                Set<String> keySet = target.getAsJsonObject().keySet();
                for (String key : keySet) {
                    target.getAsJsonObject().add(key, makeJsonElement(target.getAsJsonObject().get(key)));
                }
            } else if (target.isJsonArray()) {
                for (int i = 0; i < target.getAsJsonArray().size(); i++) {
                    target.getAsJsonArray().set(i, makeJsonElement(target.getAsJsonArray().get(i)));
                }
            }
        }

        return target;
    }

    @Deprecated
    public static void makePlaneJsonObject(String parentKey, JsonElement target, JsonObject rootObject) {
        // Worked: for {"a":{"b":1,"0":2}} with an empty parent key, rootObject gains a, a.b and
        // a[0]; a numeric key becomes [key] with no dot.
        parentKey = !StringUtil.isEmpty(parentKey) ? parentKey : "";


        if (target.isJsonObject()) {
            JsonObject jsonObject = target.getAsJsonObject();

            for (String key : jsonObject.keySet()) {
                String newKey = (StringUtil.isEmpty(parentKey)) ? key : "." + key;
                try {
                    Integer.parseInt(key);
                    newKey = "[" + key + "]";
                } catch (NumberFormatException e) {
                }
                JsonElement data = jsonObject.get(key);

                // Each entry is added under its path before any descent, so a nested object
                // appears both whole and flattened.
                rootObject.add(parentKey + newKey, data);

                // A nested object makes getAsString throw and is recursed into as is; a string
                // holding object text is parsed and flattened too; arrays and other values are
                // added but not descended into.
                try {
                    data = Gson().fromJson(data.getAsString(), JsonObject.class);
                } catch (Exception e) {
                }

                if (data != null && data.isJsonObject()) {
                    makePlaneJsonObject(parentKey + newKey, data.getAsJsonObject(), rootObject);
                }
            }
        }


    }

    private static Gson buildApGson() {
        // The ZonedDateTime and LocalDate adapters also read values back, while the Instant,
        // Integer and Long adapters only write.
        return new GsonBuilder()
                .registerTypeAdapter(Instant.class, new InstantToStringSerializer())
                .registerTypeAdapter(ZonedDateTime.class, new ZonedDateTimeToStringSerializer())
                .registerTypeAdapter(LocalDate.class, new LocalDateToStringSerializer())
                // Integer, Long 값은 String으로 직렬화
                .registerTypeAdapter(Integer.class, new IntegerForMapSerializer())
                .registerTypeAdapter(Long.class, new LongForMapSerializer())
                .create();
    }

    public static boolean isJSONObject(String string) {
        try {
            Object obj = Gson().fromJson(string, Object.class);
            // Any input parsing to a non-string value returns true, including arrays, numbers,
            // booleans and null or empty input, which parses to null; a quoted or bare word parses
            // to a String and gives false.
            if (obj instanceof String)
                throw new Exception();

            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static class IntegerForMapSerializer implements JsonSerializer<Integer> {
        @Override
        public JsonElement serialize(Integer integer, Type type, JsonSerializationContext jsonSerializationContext) {
            // Writes 42 as the JSON string "42" rather than a number.
            return new JsonPrimitive("" + integer);
        }
    }

    public static class LongForMapSerializer implements JsonSerializer<Long> {
        @Override
        public JsonElement serialize(Long aLong, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive("" + aLong);
        }
    }


    public static class StringToInstantSerializer extends com.fasterxml.jackson.databind.JsonSerializer<String> {
        @Override
        public void serialize(String value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            // The pattern requires an offset (XXX), and the instant is read with that offset.
            Instant instant = OffsetDateTime.parse(value, DateTimeFormatter.ofPattern("yyyy-MM-dd['T'HH][:mm][:ss][.SSS]XXX")).toInstant();

            // For 2021-03-04T09:05:07+09:00 this writes {"seconds":"1614816307","nanos":"0"}, with
            // both fields as strings.
            gen.writeStartObject();
            gen.writeStringField("seconds", instant.getEpochSecond() + "");
            gen.writeStringField("nanos", instant.getNano() + "");
            gen.writeEndObject();
        }
    }

    public static class ZonedDateTimeToStringSerializer implements JsonSerializer<ZonedDateTime>, JsonDeserializer<ZonedDateTime> {
        @Override
        public JsonElement serialize(ZonedDateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // Epoch milliseconds divided by 1000, so fractions are dropped:
            // 2021-03-04T09:05:07.900+09:00 writes 1614816307.
            return new JsonPrimitive(Timestamp.from(Instant.from(src)).getTime() / 1000);
        }

        @Override
        public ZonedDateTime deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // The original zone is not stored, so values read back in Asia/Seoul; 1614816307
            // becomes 2021-03-04T09:05:07 there.
            return ZonedDateTime.ofInstant(Instant.ofEpochSecond(jsonElement.getAsLong()), DateUtil.zoneId());
        }
    }

    public static class LocalDateToStringSerializer implements JsonSerializer<LocalDate>, JsonDeserializer<LocalDate> {
        @Override
        public JsonElement serialize(LocalDate localDate, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(DateTimeFormatter.ISO_LOCAL_DATE.format(localDate));
        }

        @Override
        public LocalDate deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return LocalDate.parse(jsonElement.getAsString(), DateTimeFormatter.ISO_LOCAL_DATE);
        }
    }

    public static class InstantToStringSerializer implements JsonSerializer<Instant> {
        @Override
        public JsonElement serialize(Instant src, Type typeOfSrc, JsonSerializationContext context) {
            // Instant.toString gives UTC ISO-8601 text, e.g. 2021-03-04T00:05:07Z.
            return new JsonPrimitive(src.toString());
        }
    }

    public static class ObjectToStringDeserializer extends com.fasterxml.jackson.databind.JsonDeserializer<String> {
        @Override
        public String deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
            // Needs the parser's codec to be an ObjectMapper; the subtree at the current token is
            // read and written back as JSON text, so a String target receives {"a":1} as text.
            ObjectMapper mapper = (ObjectMapper) jp.getCodec();
            JsonNode node = mapper.readTree(jp);
            return mapper.writeValueAsString(node);
        }
    }

    /**
     * json object의 각 value를 JSON 문자열로 변환한 json을 반환함. 실패 시 원본 json 반환.
     */
    public static String getPowerSerializedJson(String json) {
        try {
            Gson gson = Gson();

            JsonObject jsonObject = gson.fromJson(json, JsonObject.class);

            JsonObject newJsonObject = new JsonObject();

            for (String key : jsonObject.keySet()) {
                // JsonElement.toString gives each value's JSON text, so {"a":{"b":1},"c":"x"}
                // becomes {"a":"{\"b\":1}","c":"\"x\""}.
                newJsonObject.add(key, new JsonPrimitive(jsonObject.get(key).toString()));
            }

            return gson.toJson(newJsonObject);
        } catch (Exception e) {
            log.error("getPowerSerializedJson error", e);
            // Any failure, including non-object input or empty input that parses to null, is
            // logged and the input returned unchanged.
            return json;
        }
    }

}
