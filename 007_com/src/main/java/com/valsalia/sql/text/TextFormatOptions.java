/*
 * Holds the text-format settings that SchemaIni and TextTableInfo read. When a section has no
 * FORMAT key, SchemaIni's getDelimiter takes columnNames[0] as the separator. TextTableInfo.equals
 * compares columnNames, formatValue, sectionName and codePage. matchesAt is a separate byte-prefix
 * test.
 */
package com.valsalia.sql.text;

class TextFormatOptions {
   protected static final String CSV_INDEX_NAME = "CSVINDEX";
   protected static final String CSI_NAME = "csi";
   protected static final String COMMA = ",";
   protected static final int DEFAULT_FIELD_WIDTH = 20;
   protected static final int MAX_FIELD_WIDTH = 64;
   String[] columnNames = new String[]{null};
   String formatName;
   String formatValue;
   boolean hasHeader;
   String sectionName;
   int codePage;
   /**
    * No constructor parameter sets this: the main constructor leaves the default of 25, and the
    * copy constructor copies it.
    */
   int columnCount = 25;
   boolean fixedLength;
   boolean hasQuotes;
   int lineWidth;
   int delimiterIndex;
   boolean autoWidth;
   boolean ansiCharset;

   /**
    * A one-byte prefix compares only bs[startPos] and ignores nbytes. A longer prefix needs nbytes
    * of at least its length, so a two-byte prefix with nbytes 1 gives false without reading bs. An
    * empty prefix gives true whenever nbytes is not negative.
    */
   protected static boolean matchesAt(byte[] prefix, byte[] bs, int startPos, int nbytes) {
      switch(prefix.length) {
      case 1:
         return bs[startPos] == prefix[0];
      default:
         if(nbytes >= prefix.length) {
            for(int i = 0; i < prefix.length; ++i) {
               if(bs[startPos + i] != prefix[i]) {
                  return false;
               }
            }

            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Go by position, not parameter names. The arguments set columnNames, formatValue, hasHeader,
    * formatName, sectionName, codePage, fixedLength, hasQuotes, lineWidth, delimiterIndex,
    * autoWidth and ansiCharset, in that order. The array is kept by reference.
    */
   protected TextFormatOptions(String[] columnNames, String format, boolean columnHeader, String namespace, String fileName, int sectionName, boolean codePage, boolean maxColumnCount, int fixedLength, int linesToScan, boolean maxLineLength, boolean delimiterPos) {
      this.columnNames = columnNames;
      this.formatValue = format;
      this.hasHeader = columnHeader;
      this.formatName = namespace;
      this.sectionName = fileName;
      this.codePage = sectionName;
      this.fixedLength = codePage;
      this.hasQuotes = maxColumnCount;
      this.lineWidth = fixedLength;
      this.delimiterIndex = linesToScan;
      this.autoWidth = maxLineLength;
      this.ansiCharset = delimiterPos;
   }

   /**
    * columnNames is shared with o rather than cloned, so a change to one of its elements shows in
    * both objects.
    */
   protected TextFormatOptions(TextFormatOptions o) {
      this.columnNames = o.columnNames;
      this.formatValue = o.formatValue;
      this.hasHeader = o.hasHeader;
      this.formatName = o.formatName;
      this.sectionName = o.sectionName;
      this.codePage = o.codePage;
      this.columnCount = o.columnCount;
      this.fixedLength = o.fixedLength;
      this.hasQuotes = o.hasQuotes;
      this.lineWidth = o.lineWidth;
      this.delimiterIndex = o.delimiterIndex;
      this.autoWidth = o.autoWidth;
      this.ansiCharset = o.ansiCharset;
   }
}
