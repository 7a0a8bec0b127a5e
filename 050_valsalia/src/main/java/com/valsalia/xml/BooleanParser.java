/*
 * Static helpers that turn trimmed attribute text into a boolean or a non-negative int. Bad or
 * negative numbers are reported as XmlException with code err:FOAR0002.
 */
package com.valsalia.xml;

class BooleanParser {

   public static boolean parseBoolean(String str) throws XmlException {
      if (str == null) {
         return false;
      }
      str = str.trim();
      // The match is case-sensitive after trimming: " 1 " gives true, while "TRUE" or "yes" gives
      // false.
      return (str.equals("true") || str.equals("1"));
   }

   public static int parseNonNegativeInt(String str) throws XmlException {
      if (str == null) {
         // A missing value counts as 1.
         return 1;
      }
      str = str.trim();
      try {
         int result = Integer.parseInt(str);
         if (result < 0) {
            throw new XmlException(2, "err:FOAR0002", "Need a NonNegativeInteger, but met "+str);
         }
         return result;
      }
      catch(Exception ex) {
         throw new XmlException(2, "err:FOAR0002", ex.getMessage());
      }
   }
}
