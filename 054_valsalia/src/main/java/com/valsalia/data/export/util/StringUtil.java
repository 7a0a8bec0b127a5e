package com.valsalia.data.export.util;

/**
 * Literal text replacement and removal for type-name templates.
 */
public final class StringUtil {

   private StringUtil() {
   }

   /** Replaces every occurrence of the literal target. */
   public static String replace(String text, String target, String replacement) {
      return text.replace(target, replacement);
   }

   /** Replaces the first occurrence of the literal target, if any. */
   public static String replaceFirst(String text, String target, String replacement) {
      int at = text.indexOf(target);
      return at < 0 ? text : text.substring(0, at) + replacement + text.substring(at + target.length());
   }

   /** Removes every occurrence of c. */
   public static String remove(String text, char c) {
      return text.replace(String.valueOf(c), "");
   }
}
