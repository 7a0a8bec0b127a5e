package com.valsalia.sql;

import com.dorlafen.codec.Base64Writer;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SortUtil;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.TypeConverter;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.OutputChannel;
import com.valsalia.concurrent.RowCursor;
import com.valsalia.concurrent.SpillList;
import com.valsalia.core.ConnectionProperties;
import com.valsalia.sql.common.CommonResultSet;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ColumnKeys {
  private static final int FLAG_ALL_MISSING = 4;
  private static final int FLAG_GROUPED = 16;

  // Appends the text with XML entities escaped; returns false on a control character XML cannot hold.
  private static boolean appendEscaped(TextBuffer buffer, String text) {
    int length = text.length();
    for (int i = 0; i < length; i++) {
      char ch = text.charAt(i);
      switch (ch) {
        default:
          // Printable characters fall through into the tab/newline/return case and are appended as
          // they are; only other characters below a space make the method return false.
          if (ch < ' ') {
            return false;
          }
        case '\t':
        case '\n':
        case '\r':
          buffer.append(ch);
          break;
        case '"':
          buffer.append("&quot;");
          break;
        case '&':
          buffer.append("&amp;");
          break;
        case '\'':
          buffer.append("&apos;");
          break;
        case '<':
          buffer.append("&lt;");
          break;
        case '>':
          buffer.append("&gt;");
          break;
      }
    }
    return true;
  }

  // Turns a column name into a usable XML element name.
  private static String toXmlName(String name) {
    // Spaces, ampersands and both quote marks become underscores, so "unit price" becomes
    // "unit_price". Other characters are kept.
    return StringUtil.replace(StringUtil.replace(StringUtil.replace(StringUtil.replace(name, " ", "_"),
        "&", "_"), "\"", "_"), "'", "_");
  }

  // Writes the rows of the result set as XML elements under the given root element.
  private static void writeXml(String rootName, ResultSet set, OutputChannel out, TextBuffer buffer, String encoding,
      FormatOptions options, ConnectionConfig config) throws SQLException {
    ResultSetMetaData metaData = set.getMetaData();
    int columnCount = metaData.getColumnCount();
    String[] columnNames = new String[columnCount];
    int[] columnTypes = new int[columnCount];
    Object[] formats = new Object[columnCount];
    buffer.append('<');
    buffer.append(rootName);
    for (int i = 1; i <= columnCount; i++) {
      columnNames[i - 1] = toXmlName(metaData.getColumnName(i));
      buffer.append(' ');
      buffer.append(columnNames[i - 1]);
      buffer.append('=');
      int columnType = metaData.getColumnType(i);
      columnTypes[i - 1] = columnType;
      buffer.append('"');
      // The attribute value is "type,displaySize,scale". For example, a DECIMAL column of size 10
      // and scale 2 gives "3,10,2".
      buffer.append(new StringBuffer().append(columnType).append(",").toString());
      buffer.append(new StringBuffer().append(metaData.getColumnDisplaySize(i)).append(",").toString());
      buffer.append(new StringBuffer().append(metaData.getScale(i)).append("").toString());
      buffer.append('"');
      String pattern = null;
      switch (columnType) {
        case 2:
        case 3:
          pattern = options.numberPattern;
          if (pattern == null && options.decimalFormatSymbols == null) {}
          break;
        case 91:
          pattern = options.datePattern;
          if (pattern == null) {
            pattern = "yyyy-MM-dd";
          }
          break;
        case 92:
          pattern = options.timePattern;
          if (pattern == null) {
            pattern = "HH:mm:ss";
          }
          break;
        case 93:
          pattern = options.timestampPattern;
          if (pattern == null) {
            pattern = "yyyy-MM-dd HH:mm:ss";
          }
          break;
        default:
          break;
      }
      switch (columnType) {
        case 2:
        case 3:
          {
            DecimalFormat format = null;
            // With neither symbols nor a pattern, no format is stored, and the value is later
            // written with Number.toString.
            if (options.decimalFormatSymbols == null) {
              if (pattern != null) {
                format = new DecimalFormat(pattern);
              }
            } else if (pattern == null) {
              format = new DecimalFormat();
              format.setDecimalFormatSymbols(options.decimalFormatSymbols);
            } else {
              format = new DecimalFormat(pattern, options.decimalFormatSymbols);
            }
            formats[i - 1] = format;
            break;
          }
        case 91:
        case 92:
        case 93:
          // Date, time and timestamp formats are built once per column here and reused for every
          // row.
          formats[i - 1] = DateUtil.getFormat(pattern, options.locale);
          break;
        default:
          break;
      }
    }
    buffer.append('>');
    boolean reverse = false;
    Calendar calendar = config.calendar;
    while (set.next()) {
      buffer.append("<row>");
      for (int i = 1; i <= columnCount; i++) {
        Object object = set.getObject(i);
        // The calendar shift is applied before the type conversion below, and always with reverse
        // set to false.
        if (object instanceof Date && calendar != null) {
          if (object instanceof java.sql.Date) {
            object = DateUtil.convertDate((java.sql.Date) object, calendar, reverse);
          } else if (object instanceof Time) {
            object = DateUtil.convertTime((Time) object, calendar, reverse);
          } else {
            object = DateUtil.convertDateTime((Date) object, calendar, reverse);
          }
        }
        buffer.append("<");
        buffer.append(columnNames[i - 1]);
        if (object != null) {
          switch (columnTypes[i - 1]) {
            // These are java.sql.Types codes. -7 and 16 are BIT and BOOLEAN. -6 through 8 are
            // integer and floating types, which pass through unchanged. Binary, JAVA_OBJECT and
            // BLOB become bytes, and the character types and CLOB become text.
            case -7:
            case 16:
              object = TypeConverter.toBoolean(object, encoding);
              break;
            case -6:
            case -5:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
              break;
            case -4:
            case -3:
            case -2:
            case 2000:
            case 2004:
              object = TypeConverter.toBytes(object, encoding);
              break;
            case -1:
            case 1:
            case 12:
            case 2005:
              object = TypeConverter.toText(object, encoding);
              break;
            case 2:
            case 3:
              {
                DecimalFormat format = (DecimalFormat) formats[i - 1];
                if (format != null) {
                  object = format.format(object);
                }
                break;
              }
            case 91:
              {
                java.sql.Date date = TypeConverter.toDate(object, encoding, formats[i - 1]);
                SimpleDateFormat format = (SimpleDateFormat) formats[i - 1];
                if (format == null) {
                  // Falls back to the fixed ISO-style pattern in Locale.US when the column has no
                  // stored format.
                  format = DateUtil.getFormat("yyyy-MM-dd", Locale.US);
                }
                object = format.format(date);
                break;
              }
            case 92:
              {
                Time time = TypeConverter.toTime(object, encoding, formats[i - 1]);
                SimpleDateFormat format = (SimpleDateFormat) formats[i - 1];
                if (format == null) {
                  format = DateUtil.getFormat("HH:mm:ss", Locale.US);
                }
                object = format.format(time);
                break;
              }
            case 93:
              {
                Timestamp timestamp = TypeConverter.toTimestamp(object, encoding, formats[i - 1]);
                SimpleDateFormat format = (SimpleDateFormat) formats[i - 1];
                if (format == null) {
                  format = DateUtil.getFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                }
                object = format.format(timestamp);
                break;
              }
            // A column of any other type fails only when its value is non-null, because null
            // values skip this switch.
            default:
              throw ErrorFactory.create(new StringBuffer().append(metaData.getColumnName(i))
                  .append(" has an unsupported SQL type ").append(columnTypes[i - 1]).append(" for OUTFILE.")
                  .toString(), 139264);
          }
        }
        // A null value is written as an empty element such as <name/>.
        if (object == null) {
          buffer.append("/>");
        } else {
          buffer.append(">");
          if (object instanceof String) {
            int mark = buffer.length();
            if (!appendEscaped(buffer, (String) object)) {
              // Text with control characters is written again as base64 inside CDATA.
              buffer.setLength(mark);
              buffer.append("<![CDATA[");
              // The "base64s" prefix marks text that was encoded as UTF-8 bytes, unlike "base64b"
              // below, which marks raw binary values.
              buffer.append("base64s");
              Base64Writer.encode(buffer, StringUtil.getBytes((String) object, "UTF-8"));
              buffer.append("]]>");
            }
          } else if (object instanceof Number) {
            buffer.append(((Number) object).toString());
          } else if (object instanceof Boolean) {
            buffer.append(((Boolean) object).toString());
          } else if (object instanceof byte[]) {
            buffer.append("<![CDATA[");
            buffer.append("base64b");
            Base64Writer.encode(buffer, (byte[]) object);
            buffer.append("]]>");
          }
          buffer.append("</");
          buffer.append(columnNames[i - 1]);
          buffer.append('>');
        }
      }
      buffer.append("</row>");
      // Output is flushed after every row, so the buffer holds at most one row between flushes.
      flushOutput(out, buffer, encoding);
    }
    buffer.append("</");
    buffer.append(rootName);
    buffer.append('>');
    flushOutput(out, buffer, encoding);
    // 1003 and 1004 are the JDBC forward-only and scroll-insensitive types. The set is switched so
    // that the previous() call below is allowed once next() has run past the end.
    if (set.getType() == 1003 && set instanceof CommonResultSet) {
      ((CommonResultSet) set).setType(1004);
    }
    if (set.getType() != 1003) {
      set.previous();
    }
  }

  // Inserts every row of the source that is not yet in the sorted list.
  private static void insertMissing(boolean needSort, SpillList list, CommonResultSet source, RowCursor cursor,
      String collation) throws SQLException {
    if (needSort) {
      list.sort(cursor, collation);
    }
    while (source.next()) {
      // A negative result encodes the insertion point as -1 - index, so -3 inserts at position 2
      // and the list stays sorted for later searches.
      int index = SortUtil.search(list, 0, list.size(), source.getRow(), collation);
      if (index < 0) {
        list.insert(-1 - index, SortUtil.copyRow(source.getRow()));
      }
      cursor.step();
    }
  }

  // Keeps only the distinct rows of the list that also appear in the source.
  private static void retainMatching(boolean needSort, SpillList list, CommonResultSet source, RowCursor cursor,
      String collation) throws SQLException {
    if (needSort) {
      list.sort(cursor, collation);
    }
    int size = list.size();
    IntHashMap found = new IntHashMap(16);
    while (source.next()) {
      // The search is limited to the first size rows, so matches appended at the end are never
      // searched. The found map adds each list row at most once.
      int index = SortUtil.search(list, 0, size, source.getRow(), collation);
      if (index >= 0 && found.get(index) < 0) {
        found.put(index, index);
        list.add(list.get(index));
      }
      cursor.step();
    }
    list.removeRange(0, size);
  }

  // Keeps the rows of the list that also appear in the source, duplicates included.
  private static void retainAllMatching(SpillList list, CommonResultSet source, RowCursor cursor, String collation)
      throws SQLException {
    // This method always sorts, unlike the methods that take a needSort flag.
    SortUtil.sort(list, 0, list.size(), collation);
    int size = list.size();
    IntHashMap found = new IntHashMap(16);
    while (source.next()) {
      int index = SortUtil.search(list, 0, size, source.getRow(), collation);
      if (index >= 0) {
        if (found.get(index) < 0) {
          found.put(index, index);
          Object[] row = (Object[]) list.get(index);
          list.add(SortUtil.copyRow(row));
          // For the first source row that hits an index, that row and every neighbour on either
          // side that compares equal to it are copied, so the whole run of equal list rows is
          // kept.
          for (int i = index - 1; i >= 0 && SortUtil.compare((Object) row, list.get(i), collation) == 0; i--) {
            list.add(SortUtil.copyRow(row));
          }
          for (int i = index + 1; i < size && SortUtil.compare((Object) row, list.get(i), collation) == 0; i++) {
            list.add(SortUtil.copyRow(row));
          }
        }
        // Each matching source row also adds its own copy, whether or not the run was already
        // copied.
        list.add(SortUtil.copyRow(source.getRow()));
      }
      cursor.step();
    }
    // Matches were appended after the original rows, so dropping [0, size) leaves only the
    // matches.
    list.removeRange(0, size);
  }

  // Removes one row of the list for each matching source row.
  private static void removeMatching(boolean needSort, SpillList list, CommonResultSet source, RowCursor cursor,
      String collation) throws SQLException {
    if (needSort) {
      list.sort(cursor, collation);
    }
    while (source.next()) {
      // One list row is removed per matching source row, and the search uses the current size
      // because the list shrinks.
      int index = SortUtil.search(list, 0, list.size(), source.getRow(), collation);
      if (index >= 0) {
        list.removeAt(index);
      }
      cursor.step();
    }
  }

  // Removes all rows of the list equal to any source row.
  private static void removeAllMatching(SpillList list, CommonResultSet source, RowCursor cursor, String collation)
      throws SQLException {
    SortUtil.sort(list, 0, list.size(), collation);
    while (source.next()) {
      int index = SortUtil.search(list, 0, list.size(), source.getRow(), collation);
      if (index >= 0) {
        int from;
        // Widens the hit to the whole run of equal rows, because the search may land anywhere
        // inside a run of duplicates.
        for (from = index; from > 0 && SortUtil.compare((Object) source.getRow(), list.get(from - 1), collation) == 0; from--) {}
        int to;
        for (to = index + 1; to < list.size() && SortUtil.compare((Object) source.getRow(), list.get(to), collation) == 0; to++) {}
        list.removeRange(from, to);
      }
      cursor.step();
    }
  }

  protected static int runQuery(CreateIndexSql createSql, StatementBase stmt, RowCursor targetCursor,
      JdbcStatement pushCursor, ConnectionConfig config) throws SQLException {
    boolean isUnique = createSql.unique != null;
    ConnectionProperties table = createSql.table;
    String indexName = createSql.indexFile;
    boolean hasCondition = createSql.condition != null;
    ObjectArrayList indexes = createSql.indexes;
    BaseResultSet resultSet = null;
    int resultSetType = 3;
    boolean isBatch = false;
    // Mode 10 is treated as batch, and in batch mode key parts are not built again.
    switch (config.mode) {
      case 10:
        isBatch = true;
        break;
      default:
        break;
    }

    try {
      resultSet = stmt.connection.openResult(5, table, resultSetType, 0, false);

      ObjectArrayList unmatchedByPrimary = null;

      for (int i = 0; i < indexes.size(); i++) {
        KeyDescriptor target = (KeyDescriptor) indexes.get(i);
        if (target.length == 0) {
          if (!isBatch) {
            target.buildParts();
          }

          // Keys whose evaluation sets bit 2 are moved out of the working list.
          if ((evaluateIndexKey(null, resultSet.plan, indexName, null, null, target.parts, target.extra) & 2) != 0) {
            // Work on a copy so the statement's own index list stays untouched.
            if (unmatchedByPrimary == null) {
              indexes = (ObjectArrayList) indexes.clone();
              unmatchedByPrimary = new ObjectArrayList();
            }
            // i is decremented because remove shifts the next key into slot i; without it that key
            // would be skipped.
            unmatchedByPrimary.add(indexes.remove(i));
            i--;
          }
        }
      }

      return 0;

    } finally {
      // The opened result is closed on every path, including when evaluation throws.
      closeQuietly(resultSet, -1);
    }

  }

}
