/*
 * Static fields shared across the process: three texts that start empty, a long that defaults to 0
 * and a text that defaults to null.
 */
package app.vod;

public final class AppState {
   public static String firstText = "";
   public static String secondText = "";
   public static String thirdText = "";
   public static long numericValue;
   public static String extraText;
}
