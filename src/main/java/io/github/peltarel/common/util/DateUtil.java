/*
 * Date and time helpers that tie now(), today(), parsing and Timestamp conversion to the
 * Asia/Seoul zone from zoneId(). They also provide a lenient multi-format parser pattern, and
 * padErrorDate, which zero-pads hand-typed values such as 2021-1-2T2:4:5 into two-digit fields.
 */
package io.github.peltarel.common.util;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class DateUtil {
    public static DateTimeFormatter generalAcceptorDateTimeFormatter() {
        // Each bracketed section is optional, so 2021-03-04, 2021/03/04 09:05 and
        // 2021-03-04T09:05:07 all match.
        return DateTimeFormatter.ofPattern("[yyyy-MM-dd][yyyy/MM/dd]['T'HH][ HH][:mm][:ss]");
    }

    public static String formatDate(ZonedDateTime zonedDateTime) {
        // One form that generalAcceptorDateTimeFormatter() reads back, e.g. 2021-03-04T09:05:07.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").format(zonedDateTime);
    }

    /**
     * 날짜 파싱(ISO-8601)
     *
     * @param date 날짜 문자열
     * @return LocalDate. date가 null인 경우 null
     */
    public static LocalDate parseLocalDate(String date) throws DateTimeParseException {

        if (date == null) return null;

        return LocalDate.parse(date, DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static ZonedDateTime parseZonedDateTime(String date, String pattern) throws DateTimeParseException {
        if (date == null) return null;
        // The pattern must yield a full date and time for LocalDateTime.parse; the fields are kept
        // as written and labeled Asia/Seoul, with no shift.
        return ZonedDateTime.of(LocalDateTime.parse(date, DateTimeFormatter.ofPattern(pattern)), zoneId());
    }

    public static ZoneId zoneId() {
        return ZoneId.of("Asia/Seoul");
    }

    public static ZonedDateTime now() {
        return ZonedDateTime.now(zoneId());
    }

    public static LocalDate today() {
        return LocalDate.now(zoneId());
    }

    public static LocalDate checkEndOfMonthAndPlusMonths(LocalDate localDate, int plusMonth) {
        LocalDate eom = YearMonth.from(localDate).atEndOfMonth();

        // Worked: 2021-01-31 is a month end, so +1 gives 2021-02-28; 2021-02-28 +1 gives
        // 2021-03-31 rather than 03-28; 2021-01-15 +1 gives 2021-02-15.
        if (localDate.equals(eom))
            return YearMonth.from(localDate.plusMonths(plusMonth)).atEndOfMonth();
        else
            return localDate.plusMonths(plusMonth);
    }

    public static boolean isExpired(LocalDate localDate) {
        // A date equal to today is not expired; only earlier dates are.
        return localDate.isBefore(today());
    }

    public static ZonedDateTime toZonedDateTime(Timestamp timestamp) {

        return ZonedDateTime.ofInstant(timestamp.toInstant(), DateUtil.zoneId());
    }

    public static String padErrorDate(String s) {
        // 구분자(:, /, 공백, -, T) 앞이나 문자열 끝의 한 자리 숫자 앞에 0을 붙임
        // 1234-1-2T2:4:5
        // 2021-1-2T2:4:5
        // 2021-11-2T2:4:5
        // 2021-1-02T2:4:5
        // 2021-11-02T2:4:5
        s = s.replaceAll("(?<!\\d)(\\d)(?=[:/\\sT-])", "0$1");
        // The first pass turns 2021-1-2T2:4:5 into 2021-01-02T02:04:5; this pass pads the trailing
        // digit, giving 2021-01-02T02:04:05.
        s = s.replaceAll("([^\\d])(\\d$)", "$10$2");
        return s;
    }
}
