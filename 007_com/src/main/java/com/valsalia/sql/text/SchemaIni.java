/*
 * Parses an INI-style file of [section] headers and key=value lines into a Hashtable that holds
 * one Properties per section, then builds one CREATE TABLE statement per section.
 * buildCreateStatements drives the flow: readSchema collects the sections, and buildCreateTable
 * picks the header flag and delimiter and assembles the column list. For each ColN value,
 * buildColumnDefinition builds the column definition using toSqlType. Besides the declared
 * columns, each table gets a _CSV_Separator column, plus _StuffedColumn and _CSV_Header columns
 * where the layout calls for them; their defaults record the separator and header flag.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileAccess;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.StringUtil;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

class SchemaIni {
   private static final String COL_NAME_HEADER = "ColNameHeader";
   private static final String MAX_SCAN_ROWS = "MaxScanRows";
   private static final String CHARACTER_SET = "CHARACTERSET";
   private static final String FORMAT = "FORMAT";
   private static final String DATE_TIME_FORMAT = "DateTimeFormat";
   private static final String NUMBER_DIGITS = "NumberDigits";
   private static final String CURRENCY_DIGITS = "CurrencyDigits";
   private static final String DEFAULT_CURRENCY_DIGITS = "2";

   /**
    * Maps any case of the recognised keys to the spelling the getters look up, because
    * Properties.getProperty is case-sensitive. Example: "format" becomes "FORMAT" and
    * "colnameheader" becomes "ColNameHeader"; other keys pass through unchanged.
    */
   private static String normalizeKey(String key) {
      if(key.equalsIgnoreCase("ColNameHeader")) {
         return COL_NAME_HEADER;
      } else if(key.equalsIgnoreCase("MaxScanRows")) {
         return MAX_SCAN_ROWS;
      } else if(key.equalsIgnoreCase("CHARACTERSET")) {
         return CHARACTER_SET;
      } else if(key.equalsIgnoreCase("FORMAT")) {
         return FORMAT;
      } else if(key.equalsIgnoreCase("DateTimeFormat")) {
         return DATE_TIME_FORMAT;
      } else if(key.equalsIgnoreCase("NumberDigits")) {
         return NUMBER_DIGITS;
      } else {
         return key.equalsIgnoreCase("CurrencyDigits")?CURRENCY_DIGITS:key;
      }
   }

   /**
    * Maps a type word, in any case, to an SQL type name and throws for unknown words. When
    * checkPropNumWidth is true (fixed-length or Delimited() tables), short, integer, long, single,
    * double, real and float all become NUMERIC, so buildColumnDefinition can demand a width.
    * Example: "Long" gives BIGINT normally but NUMERIC then. Byte and currency are not in that
    * list, and currency is NUMERIC either way.
    */
   private static String toSqlType(String propType, boolean checkPropNumWidth) throws java.sql.SQLException {
      if(checkPropNumWidth && (propType.equalsIgnoreCase("short") || propType.equalsIgnoreCase("integer") || propType.equalsIgnoreCase("long") || propType.equalsIgnoreCase("single") || propType.equalsIgnoreCase("double") || propType.equalsIgnoreCase("real") || propType.equalsIgnoreCase("float"))) {
         return "NUMERIC";
      } else if(propType.equalsIgnoreCase("bit")) {
         return "BIT";
      } else if(propType.equalsIgnoreCase("byte")) {
         return "INTEGER";
      } else if(propType.equalsIgnoreCase("short")) {
         return "INTEGER";
      } else if(propType.equalsIgnoreCase("long")) {
         return "BIGINT";
      } else if(propType.equalsIgnoreCase("currency")) {
         return "NUMERIC";
      } else if(propType.equalsIgnoreCase("single")) {
         return "REAL";
      } else if(propType.equalsIgnoreCase("double")) {
         return "DOUBLE";
      } else if(propType.equalsIgnoreCase("datetime")) {
         return "TIMESTAMP";
      } else if(propType.equalsIgnoreCase("text")) {
         return "CHAR";
      } else if(propType.equalsIgnoreCase("memo")) {
         return "LONGVARCHAR";
      } else if(propType.equalsIgnoreCase("char")) {
         return "CHAR";
      } else if(propType.equalsIgnoreCase("varchar")) {
         return "VARCHAR";
      } else if(propType.equalsIgnoreCase("real")) {
         return "REAL";
      } else if(propType.equalsIgnoreCase("float")) {
         return "DOUBLE";
      } else if(propType.equalsIgnoreCase("integer")) {
         return "INTEGER";
      } else if(propType.equalsIgnoreCase("date")) {
         return "DATE";
      } else if(propType.equalsIgnoreCase("LongChar")) {
         return "LONGVARCHAR";
      } else if(propType.equalsIgnoreCase("LONGVARCHAR")) {
         return "LONGVARCHAR";
      } else {
         throw ExceptionFactory.create("Don\'t know the meaning of " + propType, 40960);
      }
   }

   /**
    * Returns null for fixed length, or when FORMAT is absent and there are no options or no
    * separator; without FORMAT the options' separator is taken. Returns "" for Delimited().
    * Example: Delimited("|") has the inner text "\"|\"", which is longer than two, so its quotes
    * are stripped to give "|".
    */
   private static String getDelimiter(String sectionName, Properties schemaSection, TextFormatOptions fmtOptions, String format) throws java.sql.SQLException {
      String fmt = schemaSection.getProperty("FORMAT");
      if(fmt == null) {
         return fmtOptions != null && fmtOptions.columnNames != null?(fmtOptions.columnNames[0] == null?null:StringUtil.convert(fmtOptions.columnNames[0], format)):null;
      } else if(fmt.equalsIgnoreCase("FixedLength")) {
         return null;
      } else if(fmt.equalsIgnoreCase("TabDelimited")) {
         return "\t";
      } else if(fmt.equalsIgnoreCase("CSVDelimited")) {
         return ",";
      } else if(fmt.equalsIgnoreCase("Delimited()")) {
         return "";
      } else if(fmt.regionMatches(true, 0, "Delimited(", 0, "Delimited(".length()) && fmt.endsWith(")")) {
         String string = fmt.substring("Delimited(".length(), fmt.length() - 1);
         // Inner text of two characters or fewer is returned as is, untrimmed, so Delimited(;)
         // gives ";".
         if(string.length() > 2) {
            string = string.trim();
            if(string.length() <= 2) {
               return string;
            } else if(string.charAt(0) != 34) {
               return string;
            } else {
               return string.charAt(string.length() - 1) != 34?string:string.substring(1, string.length() - 1);
            }
         } else {
            return string;
         }
      } else {
         throw ExceptionFactory.create("the Format property\'s value is invalid in " + sectionName + " section ", 139299);
      }
   }

   /**
    * Without a ColNameHeader key, the default applies only when fmtOptions is present; otherwise
    * the result is false. A present value must be true or false in any case, and anything else
    * throws.
    */
   private static boolean getColNameHeader(String sectionName, Properties schemaSection, TextFormatOptions fmtOptions, boolean defColNameHeader) throws java.sql.SQLException {
      if(schemaSection.getProperty("ColNameHeader") == null) {
         return fmtOptions != null?defColNameHeader:false;
      } else {
         String colNameHeader = schemaSection.getProperty("ColNameHeader");
         if(colNameHeader.equalsIgnoreCase("true")) {
            return true;
         } else if(colNameHeader.equalsIgnoreCase("false")) {
            return false;
         } else {
            throw ExceptionFactory.create("the ColNameHeader property\'s value is invalid in " + sectionName + " section ", 139299);
         }
      }
   }

   /**
    * An absent key gives 0, and a value Integer.parseInt rejects throws.
    */
   private static int getMaxScanRows(String sectionName, Properties schemaSection) throws java.sql.SQLException {
      if(schemaSection.getProperty("MaxScanRows") == null) {
         return 0;
      } else {
         String maxScanRow = schemaSection.getProperty("MaxScanRows");

         int value;
         try {
            value = Integer.parseInt(maxScanRow);
         } catch (Exception e) {
            throw ExceptionFactory.create("the MaxScanRows property\'s value is invalid in " + sectionName + " section,it should be a integer", 139299);
         }

         return value;
      }
   }

   /**
    * An absent key gives null, and ANSI or OEM in any case is returned upper-cased. Anything else
    * throws a plain Exception rather than an SQLException.
    */
   private static String getCharacterSet(String sectionName, Properties schemaSection) throws Exception {
      if(schemaSection.getProperty("CHARACTERSET") == null) {
         return null;
      } else {
         String characterSet = schemaSection.getProperty("CHARACTERSET");
         if(!characterSet.equalsIgnoreCase("ANSI") && !characterSet.equalsIgnoreCase("OEM")) {
            throw new Exception("the MaxScanRows property\'s value is invalid in " + sectionName + " section,it should be ANSI or OEM");
         } else {
            return characterSet.toUpperCase();
         }
      }
   }

   /**
    * Returns false only for the listed keys, such as DecimalSymbol and CurrencyPosFormat, which
    * readSchema then rejects. Every other key passes, including unrecognised ones.
    */
   private static boolean isKnownProperty(String alias) {
      return alias.equalsIgnoreCase("DecimalSymbol")?false:(alias.equalsIgnoreCase("NumberLeadingZeros")?false:(alias.equalsIgnoreCase("NumberLeadingZeros")?false:(alias.equalsIgnoreCase("CurrencyPosFormat")?false:(alias.equalsIgnoreCase("CurrencyNegFormat")?false:(alias.equalsIgnoreCase("CurrencyThousandSymbol")?false:(alias.equalsIgnoreCase("CurrencyThousandSymbol")?false:(alias.equalsIgnoreCase("CurrencyDecimalSymbol")?false:true)))))));
   }

   /**
    * Empty lines and lines starting with # or ! are skipped, and key=value lines before the first
    * [section] are ignored. A repeated section name replaces the earlier section in the table. The
    * handle is closed in the finally block even when a line throws.
    */
   public static Hashtable readSchema(FileObject directory, TextFormatOptions options, String filePath) throws java.sql.SQLException {
      byte openFlag = 6;
      FileHandle fd = FileAccess.open(directory, openFlag, 4096, new ConnectOptions(0, null, null, null));

      try {
         int fileOffset = 0;
         ByteBuilder buffer = new ByteBuilder(100);
         byte[] buffer1 = new byte[512];
         Hashtable schema = new Hashtable();
         int lineNumber = 0;
         String sectionName = null;
         Properties schemaSection = null;

         int bytesRead;
         // readLine returns the number of bytes it consumed from fileOffset, so adding that count
         // moves to the next line; zero or less ends the loop.
         while((bytesRead = fd.readLine(fileOffset, buffer, buffer1)) > 0) {
            fileOffset += bytesRead;
            String line = buffer.toString(filePath);
            // The builder is reused for the next line, so it is emptied once its text has been
            // taken.
            buffer.clear();
            if(line != null && line.length() != 0) {
               String editLine = line.trim();
               if(editLine.length() != 0) {
                  if(!editLine.startsWith("#") && !editLine.startsWith("!")) {
                     if(editLine.startsWith("[") && editLine.endsWith("]")) {
                        sectionName = editLine.substring(1, editLine.length() - 1);
                        schemaSection = new Properties();
                        schema.put(sectionName, schemaSection);
                     } else if(sectionName != null) {
                        int separator = editLine.indexOf(61);
                        // The '=' must be neither first nor last, so "=x" and "Format=" are
                        // dropped silently. Key and value keep any spaces next to the '='.
                        if(separator > 0 && separator < editLine.length() - 1) {
                           String key = normalizeKey(editLine.substring(0, separator));
                           if(!isKnownProperty(key)) {
                              throw ExceptionFactory.create("The " + key + " in section propname[" + sectionName + "] isn\'t supported by current version.", 40960);
                           }

                           // Column keys such as Col1 are stored lower-cased as col1, which is the
                           // form that buildCreateTable's startsWith("col") test matches. Every
                           // other key keeps its normalized spelling.
                           if(key.toLowerCase().startsWith("col") && !key.equalsIgnoreCase("ColNameHeader")) {
                              schemaSection.put(key.toLowerCase(), editLine.substring(separator + 1));
                           } else {
                              schemaSection.put(key, editLine.substring(separator + 1));
                           }
                        }
                     }
                  }
               }
            }
         }

         return schema;
      } finally {
         fd.close();
      }
   }

   public static String getPropertyOrDefault(Properties schemaSection, String propName, String defValue) {
      String propValue = schemaSection.getProperty(propName);
      return propValue == null?defValue:propValue;
   }

   /**
    * Joins the statements with ';' in the Hashtable's enumeration order, not file order, and an
    * empty schema gives "". When canHaveCreate is false, a section is skipped unless path has an
    * existing child of that name.
    */
   protected static String buildCreateStatements(FileObject directory, FileObject path, boolean canHaveCreate, TextFormatOptions fmtOptions, boolean defColNameHeader, String filePath) throws java.sql.SQLException {
      StringBuffer createTables = new StringBuffer();
      Hashtable schemaIni = readSchema(directory, fmtOptions, filePath);
      Enumeration iter = schemaIni.keys();

      while(iter.hasMoreElements()) {
         String sectionName = iter.nextElement().toString();
         Properties schemaSection = (Properties)schemaIni.get(sectionName);
         if(!canHaveCreate && !path.getChild(sectionName).exists()) {
            continue;
         }

         if(createTables.length() > 0) {
            createTables.append(';');
         }

         createTables.append(buildCreateTable(sectionName, schemaSection, fmtOptions, defColNameHeader, filePath));
      }

      return createTables.toString();
   }

   /**
    * Example: Format=CSVDelimited, ColNameHeader=True, Col1=Name Text Width 10 and Col2=Age Short
    * give delimiter "," and columns "Name char(10)" and "Age INTEGER". The list then ends with
    * "_CSV_Header boolean default true,_CSV_Separator char(1) default ','".
    */
   private static String buildCreateTable(String sectionName, Properties schemaSection, TextFormatOptions fmtOptions, boolean defColNameHeader, String filePath) throws java.sql.SQLException {
      String COL_HEADER = "";
      boolean colNameHeader = getColNameHeader(sectionName, schemaSection, fmtOptions, defColNameHeader);
      if(colNameHeader) {
         COL_HEADER = "_CSV_Header boolean default " + (colNameHeader?"true":"false");
      }

      String delimiter = getDelimiter(sectionName, schemaSection, fmtOptions, filePath);
      if(delimiter != null && delimiter.length() > 0) {
         // Single quotes are doubled because the delimiter is later placed inside a quoted SQL
         // default.
         delimiter = StringUtil.replace(delimiter, "\'", "\'\'");
      }

      ExprList columnDefs = new ExprList();
      Enumeration iter = schemaSection.keys();

      String line;
      while(iter.hasMoreElements()) {
         String propName = iter.nextElement().toString();
         if(!propName.equalsIgnoreCase("ColNameHeader") && propName.startsWith("col")) {
            // A suffix that is not a number makes parseInt throw NumberFormatException, and so
            // does a key that kept a space before '='.
            int columnIndex = Integer.parseInt(propName.substring("col".length()));
            if(columnIndex <= 0) {
               throw ExceptionFactory.create("the " + propName + " is a valid property name ", 139299);
            }

            String propValue = schemaSection.getProperty(propName);

            // Padding with nulls lets Col3 be set before Col1. Example: Col1 and Col3 alone leave
            // index 1 null, which the next loop rejects as column 2.
            while(columnDefs.size() < columnIndex) {
               columnDefs.add(null);
            }

            // The last argument is true for fixed-length tables (null delimiter) and Delimited()
            // tables (empty delimiter), where numeric and text columns need a width.
            columnDefs.set(columnIndex - 1, buildColumnDefinition(propValue, sectionName, schemaSection, delimiter == null || delimiter.length() == 0));
         }
      }

      line = "";

      for(int i = 0; i < columnDefs.size(); ++i) {
         if(columnDefs.get(i) == null) {
            throw ExceptionFactory.create("Don\'t assign the " + (i + 1) + " column at " + sectionName + ",but assith the followed column ", 139299);
         }

         if(i > 0) {
            // For Delimited(), a one-character _StuffedColumn defaulting to a space is inserted
            // between each pair of columns.
            if(delimiter != null && delimiter.length() == 0) {
               line = line + ", _StuffedColumn char(1) default \' \'";
            }

            line = line + ",";
         }

         line = line + columnDefs.get(i).toString();
      }

      // Fixed-length and Delimited() tables end the column list with a two-character
      // _StuffedColumn, whose default literal is written as '\r\n' in the SQL text.
      if(delimiter == null || delimiter.length() == 0) {
         if(line.length() > 0) {
            line = line + ",";
         }

         line = line + " _StuffedColumn char(2) default \'\\r\\n\'";
      }

      String POINT_COMMA;
      if(COL_HEADER.length() > 0) {
         if(line.length() > 0) {
            POINT_COMMA = line + ",";
         } else {
            POINT_COMMA = line;
         }

         line = POINT_COMMA + COL_HEADER;
      }

      if(line.length() > 0) {
         POINT_COMMA = line + ",";
      } else {
         POINT_COMMA = line;
      }

      // A null delimiter gives a one-character separator column defaulting to null. Otherwise the
      // column is as long as the delimiter text, which is 0 for Delimited().
      if(delimiter == null) {
         line = POINT_COMMA + "_CSV_Separator" + " char(1) default null";
      } else {
         line = POINT_COMMA + "_CSV_Separator" + " char(" + delimiter.length() + ") default \'" + delimiter + "\'";
      }

      POINT_COMMA = " create table  \"" + sectionName + "\" (" + line + ")";
      return POINT_COMMA;
   }

   /**
    * Parses a value of the form name type [width n] [format]. Here canHaveCreate marks a
    * fixed-length or Delimited() table, where numeric columns need width n and text columns need a
    * width. For a numeric column, n > 0 gives NUMERIC(n), with ",0" added for Short and Long.
    * Example: fixed-length "Id Integer Width 5" gives "Id NUMERIC(5)".
    */
   private static String buildColumnDefinition(String propValue, String sectionName, Properties schemaSection, boolean canHaveCreate) throws java.sql.SQLException {
      StringTokenizer tokenizer = new StringTokenizer(propValue);
      String columnName = tokenizer.nextToken();
      // a quoted column name may span several tokens
      if(columnName.startsWith("\"") && !columnName.endsWith("\"")) {
         // The name ends where the token closing the quote ends. Example: "\"First Name\" text
         // width 10" gives a column name of "\"First Name\"".
         int colPos = propValue.indexOf(columnName);
         int i = colPos + columnName.length();

         while(tokenizer.hasMoreTokens()) {
            String nextToken = tokenizer.nextToken();
            // Searching from i moves past each token in the original text, so the name keeps its
            // inner spacing; a name with two spaces between its words keeps both.
            i = propValue.indexOf(nextToken, i) + nextToken.length();
            if(nextToken.endsWith("\"")) {
               break;
            }
         }

         columnName = propValue.substring(colPos, i);
         if(!tokenizer.hasMoreTokens()) {
            throw ExceptionFactory.create("the " + columnName + " in section " + sectionName + " should assign column type!", 139299);
         }
      }

      String propType = tokenizer.nextToken();
      String sqlType = toSqlType(propType, canHaveCreate);
      String FMTLEN = "";
      int LINE_END;
      String comment1;
      if(canHaveCreate && sqlType.equalsIgnoreCase("NUMERIC")) {
         LINE_END = -1;
         if(tokenizer.hasMoreTokens()) {
            String maxInt = tokenizer.nextToken();
            if(!maxInt.equalsIgnoreCase("width")) {
               throw ExceptionFactory.create("the " + columnName + " property\'s value in section " + sectionName + " is  invalid !", 139299);
            }

            try {
               LINE_END = Integer.parseInt(tokenizer.nextToken());
            } catch (Exception e) {
               throw ExceptionFactory.create("the " + columnName + " in section " + sectionName + " should assign column width!", 139299);
            }
         }

         // A missing width leaves -1 and throws. A width of 0 passes here and adds no length
         // suffix.
         if(LINE_END < 0 && canHaveCreate) {
            throw ExceptionFactory.create("the " + columnName + " in section " + sectionName + " should assign column width!", 139299);
         }

         if(LINE_END > 0 && canHaveCreate) {
            comment1 = "(" + LINE_END;
            if(propType.equalsIgnoreCase("SHORT") || propType.equalsIgnoreCase("LONG")) {
               comment1 = comment1 + ",0";
            }

            FMTLEN = comment1 + ")";
         }
      } else if(!sqlType.equals("DATE") && !sqlType.equals("TIMESTAMP")) {
         if(propType.equalsIgnoreCase("CURRENCY")) {
            // Currency is always precision 14. The scale comes from the CurrencyDigits key,
            // defaulting to 2, which gives NUMERIC(14,2).
            FMTLEN = "(" + 14 + "," + getPropertyOrDefault(schemaSection, "CurrencyDigits", "2") + ")";
         } else if(!sqlType.equalsIgnoreCase("NUMERIC") && !sqlType.equalsIgnoreCase("DECIMAL")) {
            // CHAR stays char, VARCHAR and LONGVARCHAR (from Memo or LongChar) become varchar, and
            // the width decides the final form.
            if(sqlType.equalsIgnoreCase("CHAR") || sqlType.equalsIgnoreCase("VARCHAR") || sqlType.equalsIgnoreCase("LONGVARCHAR") || sqlType.equalsIgnoreCase("CLOB")) {
               LINE_END = -1;
               sqlType = sqlType.equalsIgnoreCase("CHAR")?"char":"varchar";
               if(!tokenizer.hasMoreTokens() && canHaveCreate) {
                  throw ExceptionFactory.create("the " + columnName + " at " + sectionName + " section must assign the width value! ", 139299);
               }

               if(tokenizer.hasMoreTokens()) {
                  String memoIndex = tokenizer.nextToken();
                  if(!memoIndex.equalsIgnoreCase("width")) {
                     throw ExceptionFactory.create("the " + columnName + " property\'s value in section " + sectionName + " is  invalid !", 139299);
                  }

                  try {
                     LINE_END = Integer.parseInt(tokenizer.nextToken());
                  } catch (Exception e) {
                     throw ExceptionFactory.create("the " + columnName + " in section " + sectionName + " should assign column width!", 139299);
                  }
               }

               if(LINE_END < 0 && canHaveCreate) {
                  throw ExceptionFactory.create("the " + columnName + " in section " + sectionName + " should assign column width!", 139299);
               }

               // Widths above 255 are refused only in fixed-length or Delimited() tables, and even
               // there Memo and LongChar may exceed 255.
               if(LINE_END > 255 && canHaveCreate && !propType.equalsIgnoreCase("LongChar") && !propType.equalsIgnoreCase("Memo")) {
                  throw ExceptionFactory.create("the " + columnName + " in section " + sectionName + " should assign column width lower than 256!", 139299);
               }

               // Otherwise the column becomes longvarchar with no length. Example: delimited
               // "Notes Memo" leaves the width at -1, and delimited "Name Text Width 300" exceeds
               // 255, so both give longvarchar.
               if(LINE_END >= 0 && (LINE_END <= 255 || canHaveCreate)) {
                  FMTLEN = "(" + LINE_END + ")";
               } else {
                  FMTLEN = "";
                  sqlType = "longvarchar";
               }
            }
         } else {
            // Reached for NUMERIC or DECIMAL types that are not Currency; they get the same (14,
            // CurrencyDigits) size.
            FMTLEN = "(" + 14 + "," + getPropertyOrDefault(schemaSection, "CurrencyDigits", "2") + ")";
         }
      } else if(tokenizer.hasMoreTokens()) {
         comment1 = tokenizer.nextToken();
         if(comment1.equalsIgnoreCase("width")) {
            try {
               LINE_END = Integer.parseInt(tokenizer.nextToken());
            } catch (Exception e) {
               throw ExceptionFactory.create("the " + columnName + " in section " + sectionName + " should assign column width!", 139299);
            }

            if(tokenizer.hasMoreTokens()) {
               String maxValue = tokenizer.nextToken("\r").substring(1);
               if(LINE_END != maxValue.length()) {
                  throw ExceptionFactory.create("the " + columnName + " in section " + sectionName + " has a wrong column width!", 139299);
               }

               FMTLEN = "(\'" + maxValue + "\')";
            }
         } else if(tokenizer.hasMoreTokens()) {
            FMTLEN = "(\'" + comment1 + tokenizer.nextToken("\r") + "\')";
         } else {
            FMTLEN = "(\'" + comment1 + "\')";
         }
      }

      return columnName + " " + sqlType + FMTLEN;
   }
}
