/*
 * Timestamp whose text form is "yyyy-MM-dd HH:mm:ss" in the default time zone, with no fractions
 * of a second.
 */
package com.valsalia.sql.common;

import java.lang.ref.SoftReference;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeValue extends Timestamp {
   private static final long serialVersionUID = 1L;
   private static SoftReference formatCache = null;

   public TimeValue(long millis) {
      super(millis);
   }

   public String toString() {
      return this.formatTime(0);
   }

   /**
    * One SimpleDateFormat is shared through a soft reference and locked while in use, since that
    * class is not thread-safe. The prefix test removes 11 characters, so "1899-12-30 08:15:00"
    * becomes "08:15:00".
    */
   public String formatTime(int style) {
      super.getTime();
      DateFormat format = null;
      if (formatCache != null) {
         format = (DateFormat)formatCache.get();
      }

      if (format == null) {
         format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
         formatCache = new SoftReference(format);
      }

      String text;
      synchronized (format) {
         text = format.format(this);
      }
      // Values on the base date carry only a time of day
      if (text.startsWith("1899-12-30 ")) {
         return text.substring(11);
      } else {
         return text;
      }
   }
}
