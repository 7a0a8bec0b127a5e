package com.valsalia.data.export.util;

/**
 * Fails fast on a broken state or argument.
 */
public final class Preconditions {

   private Preconditions() {
   }

   public static void check(boolean condition, String message) {
      if (!condition) {
         throw new IllegalStateException(message);
      }
   }

   public static void checkArgument(boolean condition, String message) {
      if (!condition) {
         throw new IllegalArgumentException(message);
      }
   }
}
