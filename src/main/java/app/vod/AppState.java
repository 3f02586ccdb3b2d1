/*
 * Static fields shared across the process: three texts that start empty, a long that defaults to 0
 * and a text that defaults to null.
 */
package app.vod;

public final class AppState {
   public static String playbackId = "";
   public static String playbackUrl = "";
   public static String playbackTitle = "";
   public static long playbackStartMs;
   public static String playbackPoster;
}
