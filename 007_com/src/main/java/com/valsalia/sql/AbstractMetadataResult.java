/*
 * An abstract expression that acts as a result source, giving subclasses default behaviour and
 * static helpers that build metadata rows. Subclasses supply the abstract parts: the byte limit,
 * value acceptance, filtering, column count, column lookup and closing. The base class builds on
 * them: copyWithRow switches the current value through acceptValue and then restores it, getRow
 * fetches each column in index order, and addColumnInfo turns a source's columns into row arrays
 * added to a list. Hashing uses the lower-cased toString text, and finalize closes the result with
 * state -1.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.Describable;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.sql.TypeUtil;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.sql.Column;
import com.valsalia.country.ExternalSorter;
import com.valsalia.country.Operators;
import com.valsalia.sql.ByteCursor;
import com.valsalia.graph.Traversable;
import java.sql.SQLException;

public abstract class AbstractMetadataResult extends Expression implements ResultSource, Traversable, Describable {
   /**
    * Connection options given at construction; only the constructor assigns them, and getOptions
    * reads them.
    */
   private ConnectOptions options;
   private String displayFormat;

   public abstract long getMaxBytes(boolean flag) throws SQLException;

   /**
    * Returns true only when the requested position lies past getMaxBytes(false); the options
    * argument is not used here. With a maximum of 100, position 101 gives true and 100 gives
    * false.
    */
   public boolean advanceTo(final long position, final ConnectOptions options) throws SQLException {
      return position > this.getMaxBytes(false);
   }

   /**
    * The current value is getPosition wrapped by ValueUtil.valueOf; copyWithRow saves and restores
    * it, and writeBinary encodes it.
    */
   public Object getValueObject() throws SQLException {
      return ValueUtil.valueOf(this.getPosition());
   }

   public abstract boolean acceptValue(Object value) throws SQLException;

   public abstract boolean applyFilter(ByteCursor filter) throws SQLException;

   /**
    * Default hooks for subclasses to override: cursor use is allowed, there are no more rows, the
    * result is not forward-only, option values are null, updates change zero rows, no cursor is
    * prepared and fillRows adds nothing.
    */
   protected boolean canUseCursor() throws SQLException {
      return true;
   }

   public boolean hasMoreRows() throws SQLException {
      return false;
   }

   public boolean isForwardOnly() throws SQLException {
      return false;
   }

   protected Object getOptionValue(final String name) throws SQLException {
      return null;
   }

   protected int doUpdate(final int mode, final String name, final Object[] values) throws SQLException {
      return 0;
   }

   protected ByteCursor prepareItem(final FilterCondition condition) throws SQLException {
      return null;
   }

   protected void fillRows(final int mode, final ExprList first, final ExprList second, final int count) throws SQLException {
   }

   protected AbstractMetadataResult(final String name, final ConnectOptions options) {
      super(name);
      this.options = options;
   }

   protected ConnectOptions getOptions() {
      return this.options;
   }

   /** The display format values are shown in; formatExpression suspends it while it formats. */
   protected String getDisplayFormat() {
      return this.displayFormat;
   }

   protected void setDisplayFormat(final String format) {
      this.displayFormat = format;
   }

   /**
    * Lower-cases with the default locale; hashCode hashes this text, so 'Tab' and 'TAB' both hash
    * as 'tab'.
    */
   public StringBuffer appendLowerName(final StringBuffer buffer) {
      return buffer.append(this.toString().toLowerCase());
   }

   public int hashCode() {
      return this.appendLowerName(new StringBuffer()).toString().hashCode();
   }

   /**
    * Makes value current through acceptValue and returns null if it is refused. Otherwise it
    * builds a new row from values, one slot longer when withMarker is set. That last slot holds a
    * BoundValue pairing value with hasMoreRows() as seen while value is current. For example,
    * three values with withMarker true give a four-element row with the marker at index 3.
    */
   protected Object[] copyWithRow(final boolean withMarker, final Object[] values, final Object value, final int mode, final String name) throws SQLException {
      // Saved before switching, so the finally block can restore it even when acceptValue refuses
      // or resolving throws.
      Object saved = this.getValueObject();

      try {
         if(!this.acceptValue(value)) {
            return null;
         }

         Object[] row = new Object[values.length + (withMarker?1:0)];
         // Operators.resolveInto fills the leading values.length slots with the same mode and
         // name; the marker slot is filled below.
         Operators.resolveInto(values, row, mode, name);
         if(withMarker) {
            row[values.length] = new BoundValue(value, this.hasMoreRows());
         }

         return row;
      } finally {
         // restore the value that was current before
         this.acceptValue(saved);
      }
   }

   /**
    * When the object is collected, closeWithState runs with state -1. An exception thrown during
    * finalization is ignored by the JVM.
    */
   protected void finalize() throws SQLException {
      this.closeWithState(-1);
   }

   protected abstract void closeWithState(int state) throws SQLException;

   protected abstract int getColumnCount() throws SQLException;

   protected abstract ResultValue getColumn(int index, Column descriptor);

   /**
    * Passes a null descriptor, while getColumnFor passes Integer.MIN_VALUE as the index, so
    * getColumn implementations can tell the two lookups apart by which argument is set.
    */
   protected final ResultValue getColumnAt(final int index) {
      return this.getColumn(index, (Column)null);
   }

   protected ResultValue getColumnFor(final Column descriptor) {
      return this.getColumn(Integer.MIN_VALUE, descriptor);
   }

   protected abstract ResultValue findColumn(ColumnRef ref) throws SQLException;

   /**
    * Wraps the name in a ColumnRef and hands it to the subclass's findColumn.
    */
   public final ResultValue getColumnByName(final String name) throws SQLException {
      return this.findColumn(new ColumnRef(name));
   }

   /**
    * Type and size come from the two overridable methods below. addColumnInfo also uses them for
    * its __rowid__ row, so overriding them changes both places.
    */
   protected RowIdColumn createRowIdColumn() throws SQLException {
      return new RowIdColumn(this, this.getRowIdType(), this.getRowIdSize());
   }

   protected int getRowIdType() {
      return -5;
   }

   protected int getRowIdSize() throws SQLException {
      return 8;
   }

   /**
    * The current value is turned into a key by RowKeyUtil.toKey, then the sorter encodes it into
    * bytes starting at offset.
    */
   protected void writeBinary(final ExternalSorter sorter, final byte[] bytes, final int offset) throws SQLException {
      sorter.encodeFieldInto(RowKeyUtil.toKey(this.getValueObject()), bytes, offset);
   }

   protected ExprList getEmptyList(final int mode, final boolean flag, final String name) throws SQLException {
      return new ExprList(0);
   }

   /**
    * Appends one row per column of source whose label (or name, when there is no label) matches
    * columnPattern. Kind 31 gives an 18-field row and kind 32 an 8-field row; any other kind
    * throws at the first matching column. A null catalog is stored as _CURRENT_, and the table
    * name is the source's own name in every row.
    */
   protected static final void addColumnInfo(final int kind, final ExprList rows, final AbstractMetadataResult source, String catalog, final String schema, final String columnPattern) throws SQLException {
      if(catalog == null) {
         catalog = "_CURRENT_";
      }

      String tableName = source.getName();

      for(int i = 0; i < source.getColumnCount(); ++i) {
         ResultValue column = source.getColumnAt(i);
         String columnName = column.getName();
         // The label takes precedence over the name, both for matching and for the name stored in
         // the row.
         if(column.getLabel() != null) {
            columnName = column.getLabel();
         }

         if(BaseConnection.matches(columnName, columnPattern)) {
            Object[] row;
            switch (kind) {
               case 31:
                  row = new Object[18];
                  row[0] = catalog;
                  row[1] = schema;
                  row[2] = tableName;
                  row[3] = columnName;
                  // The type code is converted by TypeUtil.toJdbcType before boxing.
                  row[4] = ValueUtil.toInteger(TypeUtil.toJdbcType(column.getType()));
                  // the declared type name, else the JDBC type's (getTypeName holds only a declared one)
                  row[5] = column.getSqlTypeName();
                  // Large and variable-length types report TypeUtil.LOB_SIZE instead of their
                  // precision.
                  switch (column.getType()) {
                     case -4:
                     case -1:
                     case 1113:
                     case 1114:
                     case 1117:
                     case 1118:
                     case 1132:
                     case 1133:
                     case 1134:
                     case 2000:
                     case 2004:
                     case 2005:
                     case 2009:
                        row[6] = TypeUtil.LOB_SIZE;
                        break;
                     default:
                        row[6] = ValueUtil.toInteger(column.getPrecision());
                        break;
                  }

                  row[7] = null;
                  // A negative scale is reported as 0; for example, -2 becomes 0.
                  int scale = column.getScale();
                  if(scale < 0) {
                     scale = 0;
                  }

                  row[8] = ValueUtil.toInteger(scale);
                  // row[9] is always 10 and row[15] always 254, whatever the column's type.
                  row[9] = ValueUtil.toInteger(10);
                  row[10] = ValueUtil.toInteger(column.getNullable());
                  // Remarks fall back to the label when absent.
                  row[11] = column.getRemarks() != null ? column.getRemarks() : column.getLabel();
                  row[12] = column.getDefaultValue();
                  // A default held as a com.valsalia.country.Expression is stored as its text, so
                  // callers get a String.
                  if(row[12] instanceof com.valsalia.country.Expression) {
                     row[12] = row[12].toString();
                  }

                  row[13] = null;
                  row[14] = null;
                  row[15] = ValueUtil.toInteger(254);
                  // Ordinal positions are one-based: index 0 is reported as 1.
                  row[16] = ValueUtil.toInteger(column.getIndex() + 1);
                  // Nullable code 0 gives NO, 1 gives YES, and any other code an empty string.
                  switch (column.getNullable()) {
                     case 0:
                        row[17] = "NO";
                        break;
                     case 1:
                        row[17] = "YES";
                        break;
                     default:
                        row[17] = "";
                        break;
                  }
                  break;
               case 32:
                  row = new Object[]{catalog, schema, tableName, columnName, null, "", "SELECT, INSERT, UPDATE,REFRENCES,...", "YES"};
                  break;
               default:
                  throw ExceptionFactory.create("Pleae report this bug in addColumnInfo", 393216);
            }

            rows.add(row);
         }
      }

      // The __rowid__ pseudo column is listed only for a narrower pattern: a null or '%' pattern
      // leaves it out even though it would match. Unknown kinds add nothing here, unlike the loop
      // above, which throws.
      if(columnPattern != null && !"%".equals(columnPattern) && BaseConnection.matches("__rowid__", columnPattern)) {
         switch (kind) {
            case 31:
               // The type name carries AUTO_INCREMENT, the nullable code is 1 and the ordinal is
               // 0, which sets it apart from real columns.
               Object[] rowIdRow = new Object[]{catalog, schema, tableName, "__rowid__", ValueUtil.toInteger(source.getRowIdType()), Column.typeName(source.getRowIdType()) + " AUTO_INCREMENT", ValueUtil.toInteger(source.getRowIdSize()), null, ValueUtil.toInteger(0), ValueUtil.toInteger(10), ValueUtil.toInteger(1), "pseudo column", null, null, null, ValueUtil.toInteger(254), ValueUtil.toInteger(0), "YES"};
               rows.add(rowIdRow);
               break;
            case 32:
               Object[] privilegeRow = new Object[]{catalog, schema, tableName, "__rowid__", null, "", "SELECT, INSERT, UPDATE,REFRENCES,...", "YES"};
               rows.add(privilegeRow);
               break;
            default:
               break;
         }
      }

   }

   /**
    * Sizes a new array by getColumnCount and fills slot i with fetchValue for column i under the
    * given mode and name; zero columns give an empty array.
    */
   public Object[] getRow(final int mode, final String name) throws SQLException {
      Object[] row = new Object[this.getColumnCount()];

      for(int i = 0; i < row.length; ++i) {
         row[i] = this.fetchValue(this.getColumnAt(i), mode, name);
      }

      return row;
   }
}
