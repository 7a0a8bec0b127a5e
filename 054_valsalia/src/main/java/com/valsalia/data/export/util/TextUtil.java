package com.valsalia.data.export.util;

import java.util.Locale;

/**
 * Normalizes names for lookups that ignore case and surrounding blanks.
 */
public final class TextUtil {

   private TextUtil() {
   }

   public static String normalize(String name) {
      return name.trim().toUpperCase(Locale.ROOT);
   }
}
