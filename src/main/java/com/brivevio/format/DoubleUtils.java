package com.brivevio.format;

public class DoubleUtils {
    // Rounds to six decimal places to remove floating-point noise
    public static double fixDecimals(final Number number) {
      return Math.rint(number.doubleValue() * 1e6) / 1e6;
   }
}
