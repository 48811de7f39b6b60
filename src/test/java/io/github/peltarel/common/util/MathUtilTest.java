/*
 * Checks that log2 gives exact results for powers of two, including -1 for 0.5.
 */
package io.github.peltarel.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MathUtilTest {

    @Test
    void log2() {
        assertEquals(3.0, MathUtil.log2(8), 1e-12);
        assertEquals(-1.0, MathUtil.log2(0.5), 1e-12);
    }
}
