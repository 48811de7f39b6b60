package io.github.peltarel.common.jpa.converter;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.github.peltarel.common.util.GsonUtil;
import io.github.peltarel.common.util.StringUtil;

import java.lang.reflect.Type;
import java.util.List;

import javax.persistence.AttributeConverter;

/**
 * 데이터베이스 테이블의 column 데이터 타입이 특정 DTO 포맷의 배열이나 object 구조일 경우 테이블과 전달된 response  의 일관성을 위해 사용되는 converter
 * 자바객체에서는 데이터 테이터베이스 저장시 String 으로 Object 나 DTO array 를 전달받는다.
 * 자바객체가 이러한 구조의 프로퍼티를 가지려면 배열 DTO 에 상속하여 작성한다. 이때, 내부 변수는 사용하지 않는다.
 * 이러한 선언된 DTO 는 gson converter 를 사용하여 JSON 으로 데이터가 변환된다.
 */
public interface GsonConverter extends AttributeConverter<Object, String> {

    /**
     * 객체 to string 으로 반환
     * @param object gson 사용을 위해 String 으로 변환할 객체
     * @return String gson 객체
     */
    default String convertToDatabaseColumn(Object object) {
        // The object is serialized as it stands, so a subclass is stored as JSON of its own
        // fields.
        return GsonUtil.toJson(object);
    }

    /**
     * get DB string and after parsing to DTO
     * @param str DB 에 저장된 JSON string
     * @return 해당 string 을 파싱하여 반환. parsing 실패 시 null 반환
     */
    default Object convertToEntityAttribute(String str) {
        // Null and empty columns both read back as null.
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        try {
            // First tries the column as a single object of the implementing class.
            return GsonUtil.fromJson(str, this.getClass());
        } catch (JsonSyntaxException e) {
            // If the JSON is not a single object, it is read again as a List of the implementing
            // class, e.g. "[{...},{...}]".
            return GsonUtil.fromJson(str, TypeToken.getParameterized(List.class, this.getClass()).getType());
        } catch (Exception e1) {
            // Other failures are printed and give null, so a bad column loads as a null field.
            e1.printStackTrace();
        }
        return null;
    }
}
