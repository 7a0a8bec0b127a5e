/*
 * Column descriptor that also keeps the DbValue it was built from: equals falls back to comparing
 * against that wrapped value, and the static search helpers unwrap each array entry before
 * matching on its cached hash. The hyphen helpers read a connection property and turn its
 * unescaped text back into "-" in column names.
 */
package com.valsalia.sql;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.resultset.TableSource;
import com.dorlafen.sql.DbValue;

public class ColumnWrapper extends ColumnDescriptor {

  /**
   * Being transient, this field is not written by Java serialization and comes back null after
   * deserialization.
   */
  private transient DbValue wrapped;

  public DbValue unwrap() {
    return wrapped;
  }

  /** The wrapped column is the underlying value. */
  public DbValue getDbValue() {
    return wrapped;
  }

  int getColumnIndex() {
    // Returns the cached hash, the same id that indexOfById matches on, not a position in any
    // array.
    return getCachedHash();
  }

  public ColumnWrapper(RowReader table, QualifiedName source, int clause,
      String label, DbValue wrappedColumn, final String clause2) {
    super(table, source, clause, label, wrappedColumn, clause2);
    this.wrapped = wrappedColumn;
  }

  public void copyFrom(DbValue value) {
    super.copyFrom(value);
    if (value instanceof ColumnWrapper) {
      // Only a wrapper source carries a wrapped value; for any other source the current one is
      // kept.
      wrapped = ((ColumnWrapper) value).wrapped;
    }
  }

  public boolean equals(Object obj) {
    if (super.equals(obj)) {
      return true;
    }

    if (this instanceof ColumnWrapper) {
      if (obj instanceof TableSource) {
        ;
      }

      else if (obj instanceof ColumnWrapper) {
        ;
      }

      else {
        // Objects other than TableSource or ColumnWrapper are compared with the wrapped value, so
        // a wrapper can equal its own underlying column; those two types end as false once
        // super.equals rejects them.
        return this.unwrap().equals(obj);
      }
    }

    else if (obj instanceof ColumnWrapper) {
      if (this instanceof TableSource) {
        ;
      }

      {
        return this.equals(((ColumnWrapper) obj).unwrap());
      }
    }

    else {
      return false;
    }

    return false;
  }

  public static int indexOf(final DbValue[] columns, final DbValue column) {
    return indexOfById(columns, column.getCachedHash());
  }

  public static int indexOfById(final DbValue[] columns, final int columnId) {
    for (int i = 0; i < columns.length; ++i) {
      DbValue tmpColumn = columns[i];

      // Unwrapping means a wrapper matches by its inner column's id, e.g. columns [A, wrapper(B)]
      // searched with B's id gives 1; entries must be non-null.
      if (tmpColumn instanceof ColumnWrapper) {
        tmpColumn = ((ColumnWrapper) tmpColumn).unwrap();
      }

      if (tmpColumn.getCachedHash() == columnId) {
        return i;
      }
    }

    return -1;
  }

  public static int lastIndex(final DbValue[] columns, final DbValue column) {
    return lastIndexOfById(columns, column.getCachedHash());
  }

  public static int lastIndexOfById(final DbValue[] columns, final int columnId) {
    // Scanning from the end returns the highest matching index when ids repeat, and -1 when none
    // match.
    for (int i = columns.length - 1; i >= 0; --i) {
      DbValue tmpColumn = columns[i];

      if (tmpColumn instanceof ColumnWrapper) {
        tmpColumn = ((ColumnWrapper) tmpColumn).unwrap();
      }

      if (tmpColumn.getCachedHash() == columnId) {
        return i;
      }
    }

    return -1;
  }

  public static String getHyphenInColumnName(final ConnectionProperties props) {
    final String value = props.getProperty("hyphenInColumName");

    // A missing property and the literal text "null", in any case, both mean no replacement is
    // set.
    if (value == null || value.equalsIgnoreCase("null")) {
      return null;
    }

    final String hyphen = ValueConverter.stringFromChars(ByteCodec
        .unescape(value.toCharArray()));

    return hyphen;
  }

  public static String restoreHyphen(final String columnName,
      final ConnectionProperties props) {
    final String hyphen = getHyphenInColumnName(props);

    // With no property set, the name comes back unchanged; otherwise the configured text is
    // replaced with "-".
    return hyphen == null ? columnName : com.dorlafen.global.StringUtil.replace(columnName, hyphen, "-");
  }
}
