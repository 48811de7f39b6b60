/*
 * Computes base-2 logarithms as a ratio of base-10 logarithms.
 */
package io.github.peltarel.common.util;

public class MathUtil {
    public static double log2(double i) {
        return Math.log10(i) / Math.log10(2.0);
    }
}
