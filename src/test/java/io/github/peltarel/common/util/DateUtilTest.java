/*
 * Pins DateUtil's date handling. It covers zero-padding of single-digit fields and a formatted
 * text that the lenient formatter reads back. It also covers parsing and conversion into the
 * Asia/Seoul zone, month arithmetic that keeps a month-end date at month end, and an expiry check
 * against today.
 */
package io.github.peltarel.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

class DateUtilTest {

    @Test
    void padErrorDatePadsEverySingleDigit() {
        // Each single-digit field is zero-padded whatever separator follows or precedes it: dash,
        // slash, 'T', colon or space. Input that already has two-digit fields comes back
        // unchanged.
        assertEquals("2021-03-04 09:05:07", DateUtil.padErrorDate("2021-3-4 9:5:7"));
        assertEquals("2021-01-02T02:04:05", DateUtil.padErrorDate("2021-1-2T2:4:5"));
        assertEquals("2021/03/04", DateUtil.padErrorDate("2021/3/4"));
        assertEquals("2021-11-02T12:04:05", DateUtil.padErrorDate("2021-11-02T12:04:05"));
    }

    @Test
    void formatDateIsReadBackByTheLenientFormatter() {
        ZonedDateTime dateTime = ZonedDateTime.of(2021, 3, 4, 9, 5, 7, 0, DateUtil.zoneId());
        String text = DateUtil.formatDate(dateTime);
        assertEquals("2021-03-04T09:05:07", text);
        assertEquals(dateTime.toLocalDateTime(), LocalDateTime.parse(text, DateUtil.generalAcceptorDateTimeFormatter()));
    }

    @Test
    void parsedAndConvertedValuesAreInSeoul() {
        // The parsed local time is given the Seoul zone at +09:00, not UTC.
        assertEquals(ZonedDateTime.parse("2021-03-04T09:05+09:00[Asia/Seoul]"),
                DateUtil.parseZonedDateTime("2021.03.04 09:05", "yyyy.MM.dd HH:mm"));
        assertEquals(LocalDate.of(2021, 3, 4), DateUtil.parseLocalDate("2021-03-04"));
        assertNull(DateUtil.parseLocalDate(null));
        ZonedDateTime converted = DateUtil.toZonedDateTime(Timestamp.from(Instant.ofEpochSecond(0)));
        // Epoch second 0 is 00:00 UTC, which is 09:00 on the same day in Seoul.
        assertEquals(ZonedDateTime.parse("1970-01-01T09:00+09:00[Asia/Seoul]"), converted);
        assertEquals(DateUtil.zoneId(), DateUtil.now().getZone());
    }

    @Test
    void endOfMonthStaysAtEndOfMonth() {
        // 28 February 2021 is the last day of its month, so one month later gives 31 March, not 28
        // March. 27 February is not a month end, so it simply moves to 27 March.
        assertEquals(LocalDate.of(2021, 3, 31), DateUtil.checkEndOfMonthAndPlusMonths(LocalDate.of(2021, 2, 28), 1));
        assertEquals(LocalDate.of(2021, 3, 27), DateUtil.checkEndOfMonthAndPlusMonths(LocalDate.of(2021, 2, 27), 1));
    }

    @Test
    void onlyDaysBeforeTodayAreExpired() {
        LocalDate today = DateUtil.today();
        // Expired means strictly before today, so yesterday is expired and today is not.
        assertTrue(DateUtil.isExpired(today.minusDays(1)));
        assertFalse(DateUtil.isExpired(today));
    }
}
