/*
 * Describes a text table's layout on top of FormatSettings: its columns, its flags and the
 * TextFormatOptions it was built from. The name constants include the extra columns that SchemaIni
 * emits (_StuffedColumn, _CSV_Separator and _CSV_Header). equals treats two layouts as matching
 * when their column counts, flags, format options and each Column's equals agree.
 */
package com.valsalia.sql.text;

import com.dorlafen.global.StringUtil;
import com.valsalia.sql.FormatSettings;

class TextTableInfo extends FormatSettings {
   static final byte ASTERISK_CHAR = 42;
   static final String STUFFED_COLUMN_NAME = "_StuffedColumn";
   static final String CSV_SEPARATOR_NAME = "_CSV_Separator";
   static final String CSV_EOL_NAME = "_CSV_EOL";
   static final String CSV_QUOTER_NAME = "_CSV_Quoter";
   static final String CSV_COMMENT_NAME = "_CSV_Comment";
   static final String CSV_EMPTY_FILE_COLUMNS_NAME = "_CSV_ColumnCount4EmptyFile";
   static final String CSV_HEADER_NAME = "_CSV_Header";
   static final String TNX_PREFIX = "tnx";
   static final String TNS_PREFIX = "tns";
   Column[] columns;
   int rowCount;
   int fieldIndex;
   int lineNumber;
   boolean quoted;
   boolean ignoreHeader;
   boolean stuffed;
   TextFormatOptions formatOptions;
   boolean readOnly;
   boolean stuffedMode = false;
   /** Whether the structure may be shared through the table cache once it is built. */
   boolean cacheable;

   /**
    * The boolean argument is stored directly in readOnly, and columns stays null until it is set.
    */
   TextTableInfo(FormatSettings point, TextFormatOptions opt, boolean readWrite) {
      super(point);
      this.formatOptions = opt;
      this.readOnly = readWrite;
   }

   /**
    * Copies the FormatSettings part, the formatOptions reference and stuffedMode, and readOnly
    * comes from the argument. columns, rowCount and the other flags start at their defaults.
    */
   TextTableInfo(TextTableInfo source, boolean readWrite) {
      super(source);
      this.formatOptions = source.formatOptions;
      this.readOnly = readWrite;
      this.stuffedMode = source.stuffedMode;
   }

   /**
    * Both columns arrays must be non-null. readOnly and stuffedMode are compared only when the two
    * formatOptions are different objects; when they are the same reference, or both null, those
    * flags are not checked. Columns are then compared pairwise by index.
    */
   public final boolean equals(Object o) {
      if(!(o instanceof TextTableInfo)) {
         return false;
      } else {
         TextTableInfo that = (TextTableInfo)o;
         if(this.columns.length == that.columns.length && this.quoted == that.quoted && this.ignoreHeader == that.ignoreHeader && this.stuffed == that.stuffed && (this.formatOptions == that.formatOptions || this.formatOptions != null && that.formatOptions != null && StringUtil.equalStringArrays(this.formatOptions.columnNames, that.formatOptions.columnNames, false) && StringUtil.equalStrings(this.formatOptions.formatValue, that.formatOptions.formatValue, false) && StringUtil.equalStrings(this.formatOptions.sectionName, that.formatOptions.sectionName, false) && this.formatOptions.codePage == that.formatOptions.codePage && this.readOnly == that.readOnly && this.stuffedMode == that.stuffedMode)) {
            for(int i = 0; i < this.columns.length; ++i) {
               if(!this.columns[i].equals(that.columns[i])) {
                  return false;
               }
            }

            return true;
         } else {
            return false;
         }
      }
   }
}
