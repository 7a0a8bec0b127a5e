/*
 * Base class for table cursors. Subclasses supply cursor movement, key access and column lookup.
 * This class adds hashing by upper-cased name, a key-based row copy that restores the cursor
 * position, default no-op hooks, and a static builder of column metadata rows. The builder reads
 * only getTable, getColumnCount, getColumnInfo, getBatchSize and getSizeHint from the table it is
 * given.
 */
package com.valsalia.sql;

import com.valsalia.data.KeyedCursor;
import com.valsalia.rowset.RowPosition;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.KeyCodec;
import com.valsalia.global.ExtensionHandler;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;

public abstract class AbstractTable3 extends ColumnMeta implements Database, KeyedCursor, ExtensionHandler {
  protected boolean open = true;
  public boolean isReadOnly() throws SQLException{return false;}
  public boolean isUpdatable() throws SQLException{return false;}

  protected AbstractTable3(String expiredDate) {
    super(expiredDate);
  }

  /**
   * The upper-cased toString is the name that both hashCode and any caller appending names see.
   */
  public StringBuffer appendName(StringBuffer tx) {
    return tx.append(this.toString().toUpperCase());
  }

  /**
   * Hashes the upper-cased toString, so tables printed as "orders" and "ORDERS" get the same hash
   * code.
   */
  public int hashCode() {
    return appendName(new StringBuffer()).toString().hashCode();
  }

  /**
   * Reads the row at key into a converted copy, optionally followed by the key,
   * and restores the previous position afterwards; null when key can't be reached.
   */
  protected Object[] readRow(boolean withKey, Object[] row, byte[] key, int type, String intf) throws SQLException {
    // The position is saved before seeking so that the finally block can restore it on every exit,
    // including the null return and a failing conversion.
    byte[] saved = this.currentKey();
    try {
      // Returning null here still runs the finally block, so a missed seek also puts the cursor
      // back.
      if (!this.seekTo(key)) {
        return null;
      }
      // One extra slot holds the row key (a FlaggedBytes) when withKey is true.
      Object[] copy = new Object[row.length + (withKey ? 1 : 0)];
      // The values come from the row argument, not from the cursor; the seek only decides whether
      // a copy is made at all.
      Evaluator.convertInto(row, copy, type, intf);
      if (withKey) {
        // The key is tagged with isReadOnly(), which is false unless a subclass overrides it.
        copy[row.length] = new FlaggedBytes(key, isReadOnly());
      }
      return copy;
    } finally {
      // The result of this restoring seek is ignored.
      this.seekTo(saved);
    }
  }

  public abstract int fetch(boolean dir) throws SQLException;
  public abstract byte[] currentKey() throws SQLException;
  public abstract boolean seekTo(byte[] key) throws SQLException;
  public abstract boolean matches(RowPosition record) throws SQLException;
  /** Puts the cursor before the first row. */
  public abstract void moveBeforeFirst() throws SQLException;
  /** Puts the cursor after the last row. */
  public abstract void moveAfterLast() throws SQLException;

  /**
   * The hooks from here to newReader do nothing by default: invoke returns 0, scanRows adds
   * nothing, getExtra and newReader return null.
   */
  protected int invoke(int callMode,String s,Object[] args) throws SQLException{
    return 0;
  }

  protected void scanRows(int op, ObjectList result, ObjectList columns,int vlen,boolean err) throws SQLException {}

  protected Object getExtra(String extra) throws SQLException{
    return null;
  }

  protected RecordCursor newReader(QueryClause key, int mode) throws
      SQLException {
    return null;
  }

  protected abstract void closeCursor(int writeType) throws SQLException;
  protected abstract int getColumnCount() throws SQLException;
  protected abstract BaseRecord getColumnInfo(int fieldNumber);
  protected abstract BaseRecord findColumn(String columnName) throws
      SQLException;
  /**
   * The accessor is sized by getBatchSize and getSizeHint, both 4 unless overridden; the same two
   * values also fill the _rowid_ metadata row below.
   */
  protected RowIdColumn createAccessor() throws SQLException {
    return new RowIdColumn(this, getBatchSize(),getSizeHint());
  }
  protected int getBatchSize(){
    return 4;
  }
  protected int getSizeHint() throws SQLException{
    return 4;
  }

  /**
   * Encodes the cursor's current key, not a caller-supplied one, into key at index through the
   * codec.
   */
  protected void writeKey(KeyCodec rb, byte[] key, int index) throws SQLException {
    rb.encode(this.currentKey(), key, index);
  }

  /**
   * By default this yields an empty list whatever the arguments are.
   */
  protected ObjectList createResult(int metaType, boolean grouped,String intf) throws SQLException{
      return new ObjectList(0);
  }

  /**
   * Adds one row per matching column; metaType 1 builds getColumns rows,
   * metaType 2 builds column privilege rows.
   */
  protected final static void addColumnInfo(
      int metaType,
      ObjectList result,
      AbstractTable3 table, String catalog,String schema,String sCPToC)
      throws SQLException {
    // The table name is read once and reused in every row.
    String s = table.getTable();
    Object[] res;
    for (int col = 0; col < table.getColumnCount(); col++) {
      BaseRecord cd1 = table.getColumnInfo(col);
      // Only columns whose names pass BaseConnection.matchesPattern against sCPToC get a row.
      if (BaseConnection.matchesPattern(cd1.getName(), sCPToC)) {
        switch (metaType) {
          case 1:

            // Slots follow the getColumns column order, so slot 16 below is the 1-based ordinal
            // position.
            res = new Object[18];
            res[0] = catalog;
            res[1] = schema;
            res[2] = s;
            res[3] = cd1.getName();

            // DATA_TYPE is the internal type mapped through ProtocolConstants.toSqlType, while
            // slot 5 keeps the column's own type name.
            res[4] = ValueConverter.box(ProtocolConstants.toSqlType(cd1.getType()));

            res[5] = cd1.getTypeName();

            // For the listed type codes the ZERO constant is reported as the column size instead
            // of getColumnSize.
            switch (cd1.getType()) {
              case -4:
              case -1:
              case 1113:
              case 1114:
              case 1117:
              case 1118:
              case 2000:
              case 2004:
              case 2005:
                res[6] = ProtocolConstants.ZERO;
                break;
              default:
                res[6] = ValueConverter.box(cd1.getColumnSize());
            }
            res[7] = null;
            // A negative scale is clamped, so a scale of -3 is reported as 0.
            int i = cd1.getScale();
            if (i < 0)
              i = 0;
            res[8] = ValueConverter.box(i);

            res[9] = ValueConverter.box(10); // radix
            res[10] = ValueConverter.box(cd1.getNullable());
            res[11] = cd1.getRemarks();
            res[12] = cd1.getValue();
            res[13] = null;
            res[14] = null;
            res[15] = ValueConverter.box(254);

            // getIndex is zero-based and the ordinal is one-based, so index 0 is reported as 1.
            res[16] = ValueConverter.box(cd1.getIndex() + 1);
            // "YES" is reported only when the nullable code is exactly 1; every other code gives
            // "NO".
            res[17] = cd1.getNullable() == 1 ? "YES" : "NO"; // isNullable
            break;
          case 2:
            // A privilege row has a null grantor, an empty grantee, one fixed privilege text and a
            // grantable flag of "YES".
            res = new Object[8];
            res[0] = catalog;
            res[1] = schema;
            res[2] = s;
            res[3] = cd1.getName();

            res[4] = null;
            res[5] = "";
            res[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";
            res[7] = "YES";
            break;
          default:
            // Any other metaType throws at the first matching column; when no column matches, the
            // loop never reaches this point and nothing is thrown.
            throw SQLState.SQLException("Pleae report this bug in addColumnInfo", 393216);
        }
        result.add((Object) res);
      }
    }

    // A null pattern or a pattern of exactly "%" never adds the virtual column; any other pattern
    // adds it when matchesPattern accepts "_rowid_".
    if (sCPToC != null && !"%".equals(sCPToC)
        && BaseConnection.matchesPattern("_rowid_", sCPToC)) {

      switch (metaType) {
        case 1:
          // The virtual row reports getBatchSize as its data type, with its name taken from
          // HashUtil.typeName, getSizeHint as its size, ordinal 0 and the remark "virtual column".
          result.add((Object)
              new Object[] {
              catalog, schema, s,
              "_rowid_",
              ValueConverter.box(table.getBatchSize()),
              HashUtil.typeName(table.getBatchSize(),true),
              ValueConverter.box(table.getSizeHint()),
              null, ValueConverter.box(0),
              ValueConverter.box(10), ValueConverter.box(1), "virtual column",
              null, null, null, ValueConverter.box(254),
              ValueConverter.box(0),
              "YES"});
          break;
        case 2:
          result.add((Object)
              new Object[] {
              catalog, schema, s,
              "_rowid_", null, "",
              "SELECT, INSERT, UPDATE,REFRENCES,...",
              "YES"});
          break;
        default:
          // Unlike the loop above, an unknown metaType adds no row here and does not throw.
          break;
      }
    }
  }

  /**
   * When the object is garbage-collected, the subclass's closeCursor runs with -1.
   */
  protected void finalize() throws SQLException {
    closeCursor(-1);
  }
}
