/*
 * Parses strings into numbers with -1 on failure, and rounds a float to a number of decimal
 * places.
 */
package com.pelviza.gps.adc.activity.util;

public class NumbericUtil {

   public static double toDouble(String value) {
      try {
         return Double.valueOf(value);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

      return -1;
   }

   public static long toLong(String value) {
      try {
         return Long.valueOf(value);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

      return -1;
   }

   public static int toInt(String value) {
      try {
         return Integer.valueOf(value);
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

      return -1;
   }
   
   public static float round(float d, int decimal)
   {
       int mul = 1;
       // mul becomes 10^decimal. round(3.14159f, 2) uses 100, and Math.round(314.159) = 314 gives
       // 3.14. A decimal of 0 or less rounds to a whole number.
       while ((decimal--) > 0)
       {
           mul *= 10;
       }
       float f  = mul;
       return (float)Math.round(d * f) / f;
   }
}
