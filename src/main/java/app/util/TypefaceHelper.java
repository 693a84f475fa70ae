/*
 * Thin static wrappers that either construct platform font-fallback, font-family and WindowInsets
 * builders or forward one setter call each. init and warmUp do nothing.
 */
package app.util;

import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.view.WindowInsets;

/**
 * Static wrappers around platform font and window-insets builder APIs.
 */
public abstract class TypefaceHelper {

  public static void init() {
    // Intentionally empty.
  }

  public static void warmUp() {
    // Intentionally empty.
  }

  /**
   * The given family becomes first in the fallback chain, and later families are added with
   * addFallbackFamily. These builders exist only from API level 29, so callers must guard older
   * devices.
   */
  public static Typeface.CustomFallbackBuilder createFallbackBuilder(final FontFamily firstFamily) {
    return new Typeface.CustomFallbackBuilder(firstFamily);
  }

  public static void addFallbackFamily(final Typeface.CustomFallbackBuilder builder, final FontFamily familyBuilder) {
    builder.addCustomFallback(familyBuilder);
  }

  public static void setSystemFallbackName(final Typeface.CustomFallbackBuilder builder, final String name) {
    builder.setSystemFallback(name);
  }

  public static FontFamily.Builder createFamilyBuilder(Font font) {
    return new FontFamily.Builder(font);
  }

  public static WindowInsets.Builder createInsetsBuilder() {
    return new WindowInsets.Builder();
  }
}
