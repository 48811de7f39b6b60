/*
 * Pins StringUtil's helpers. camelToSnake keeps each upper-case letter after the underscore. The
 * file extension includes its dot and is "" for null, and isEmpty and isBlank differ on spaces.
 * File names split on backslashes, random strings use only A to Z, and equals treats 1 and "1" as
 * equal.
 */
package io.github.peltarel.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void stringHelpers() {
        assertEquals("foo_Bar_Baz", StringUtil.camelToSnake("fooBarBaz"));
        assertEquals(".txt", StringUtil.getFileExtend("dir/a.b.txt"));
        assertEquals("", StringUtil.getFileExtend(null));
        assertTrue(StringUtil.isEmpty(""));
        assertFalse(StringUtil.isEmpty(" "));
        assertTrue(StringUtil.isBlank(" "));
        assertEquals("a.txt", StringUtil.getFileName("C:\\dir\\a.txt"));
        assertTrue(StringUtil.getRandomStr(12).matches("[A-Z]{12}"));
        assertTrue(StringUtil.equals(1, "1"));
        assertFalse(StringUtil.equals("a", "b"));
    }
}
