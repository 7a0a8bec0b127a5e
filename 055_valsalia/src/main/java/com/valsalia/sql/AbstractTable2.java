/*
 * Abstract base table whose subclasses supply row reading, positioning, state save and restore,
 * and column access. The base class itself supplies defaults: not before first or after last,
 * updates returning 0, no cursor, and empty metadata. fetchWithState uses the subclass's saveState
 * and restoreState pair to evaluate expressions at a stored position and then return to where the
 * table was. addColumnInfo walks getFieldCount and getColumn to build JDBC getColumns or
 * getColumnPrivileges rows, and it can add a virtual _rowid_ row typed by getPageSize and
 * getOffsetSize. Hashing uses the upper-cased toString.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TypeUtil;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public abstract class AbstractTable2 extends com.valsalia.sql.common.TableInfo implements ValueReader, com.valsalia.bytes.RowSource, com.valsalia.global.NameBuilder {
public abstract Object readValue(Row recordaccess, int index, String s) throws SQLException;
public abstract int available() throws SQLException;
public abstract int fetchRows(boolean flag) throws SQLException;
public abstract void open() throws SQLException;
public abstract void close() throws SQLException;
public abstract int getPosition();
public abstract boolean seek(int position) throws SQLException;
public abstract byte[] saveState() throws SQLException;
public abstract boolean restoreState(byte[] old) throws SQLException;
public abstract boolean loadFrom(com.valsalia.bytes.TextSource source) throws SQLException;

public boolean isBeforeFirst() throws SQLException {
  return false;
}
public boolean isAfterLast() throws SQLException {
  return false;
}
protected int executeUpdate(int operation, String command,Object[] changes) throws SQLException {
  return 0;
}
protected boolean isSupported(String feature) throws SQLException {
  return false;
}
protected RowListCursor getCursor(ExpressionNode2 condition,int length) throws SQLException {
  return null;
}
protected void fillRange(int mode, com.valsalia.global.ObjectArrayList source, com.valsalia.global.ObjectArrayList target,int count) throws SQLException {
}
protected AbstractTable2(String name) {
  super(name);
}
/**
 * Upper-cases toString, so hashCode below gives the same value for names that differ only in case.
 */
public StringBuffer appendTo(StringBuffer account) {
  return account.append(toString().toUpperCase());
}
public int hashCode() {
  return appendTo(new StringBuffer()).toString().hashCode();
}
/**
 * Reads a row after moving to the given state, restoring the previous state afterwards.
 * Returns null if the state could not be restored.
 */
protected Object[] fetchWithState(boolean save, Object[] active,byte[] record, int hasData, String key) throws SQLException {
  // The current state is captured before moving so that the finally block can return to it even if
  // restoring or evaluation throws.
  byte[] old = saveState();
  try {
    // Returning null here still runs the finally block, so the previous state is restored on this
    // path too.
    if(!restoreState(record))
      return null;
      // The array gets one extra trailing slot only when save is true, to hold the Bookmark.
      Object[] bmcwithref = new Object[active.length+(save?1:0)];

      com.valsalia.cache.ExprOperators.evaluateAllInto(active, bmcwithref, hasData, key);
      if (save) {
        // The Bookmark stores the record state plus isBeforeFirst at that position; the base
        // isBeforeFirst always returns false unless a subclass overrides it.
        bmcwithref[active.length] = new Bookmark(record, isBeforeFirst());
      }
      return bmcwithref;
    } finally {
      // The boolean result of restoring the old state is not checked here.
      restoreState(old);
    }
}
protected void finalize() throws SQLException {
  close(-1);
}
protected abstract void close(int current) throws SQLException;
/**
 * The number of columns in this table.
 */
protected abstract int getFieldCount() throws SQLException;
/**
 * Access column by index.
 */
protected abstract Row getColumn(int arg) ;
/**
 * Access a column by its name.
 */
protected abstract Row getColumnByName(String name) throws SQLException;
protected RowIdColumn createBuffer() throws SQLException {
  // The RowIdColumn is sized from getPageSize and getOffsetSize, both 4 by default; overriding
  // them changes the _rowid_ column built here and the one reported by addColumnInfo.
  return new RowIdColumn(this,getPageSize(), getOffsetSize());
}
/**
 * SQL type of the implicit _rowid_ column.
 */
protected int getPageSize() {
  return 4;
}
/**
 * Column size of the implicit _rowid_ column.
 */
protected int getOffsetSize() throws SQLException {
  return 4;
}
protected void writeTo(com.valsalia.cache.RecordSpillBuffer stream, byte[] hasData,int position) throws SQLException {
  // Packs the bytes of the current saveState into the stream, so the stored position can later be
  // handed back to restoreState.
  stream.packField(saveState(), hasData, position);
}
protected com.valsalia.global.ObjectArrayList getMetadata(int flags, boolean properties, String expr) throws SQLException{
  return new com.valsalia.global.ObjectArrayList(0);
}
/**
 * Appends column rows (action 1) or column privilege rows (action 2) for the columns matching the pattern.
 */
protected static final void addColumnInfo(int action, com.valsalia.global.ObjectArrayList data, AbstractTable2 source, String dsn, String account, String command) throws SQLException {
  // passwords holds source.getTable() and is written as TABLE_NAME in every row built below.
  String passwords = source.getTable();
  for (int carray = 0; carray < source.getFieldCount(); carray++) {
    Row username = source.getColumn(carray);
    // Only columns whose getTypeName matches the command pattern are listed, and getTypeName is
    // what goes into COLUMN_NAME.
    if (AbstractConnection.matchesPattern(username.getTypeName(), command)) {
      Object[] col = null;
      switch (action) {
        case 1:
          // Follows the 18-column getColumns layout: BUFFER_LENGTH (7) is null, NUM_PREC_RADIX (9)
          // is 10, ORDINAL_POSITION (16) is getTypeCode()+1, so a code of 0 reports position 1,
          // and IS_NULLABLE is "YES" only when getNullable() is 1.
          col = new Object[18];
          col[0] = dsn;
          col[1] = account;
          col[2] = passwords;
          col[3] = username.getTypeName();
          col[4] = ValueConverter.boxInt(username.getType());
          col[5] = username.getSqlTypeName();
          col[6] = ValueConverter.boxInt(username.getSize());
          col[7] = null;
          col[8] = ValueConverter.boxInt(username.getScale());
          col[9] = ValueConverter.boxInt(10);
          col[10] = ValueConverter.boxInt(username.getNullable());
          col[11] = username.getRemarks();
          col[12] = null; //COLUMN_DEFAULT
          col[13] = null; //SQL_DATA_TYPE
          col[14] = null; //SQL_DATETIME_SUB
          col[15] = ValueConverter.boxInt(254); //CHAR_OCTET_LENGTH
          col[16] = ValueConverter.boxInt(username.getTypeCode() + 1);
          col[17] = (username.getNullable() == 1) ? "YES" : "NO";
          break;
        case 2:
           col = new Object[8];
           col[0] = dsn;//TABLE_CAT
           col[1] = account;//TABLE_SCHEM
           col[2] = passwords;//TABLE_NAME
           col[3] = username.getTypeName();//COLUMN_NAME
           col[4] = null;//GRANTOR
           col[5] = "";//GRANTEE
           col[6] = "SELECT, INSERT, UPDATE,REFRENCES,...";//PRIVILEGE
           col[7] = "YES";//IS_GRANTABLE
          break;

        default:
          // Any action other than 1 or 2 ends here with an SQLException.
          throw SQLState.SQLException("Pleae report this bug in addColumnInfo", 393216);
      }
      data.add(col);
    }
  }
 // The virtual _rowid_ row is added only for a non-null pattern other than "%" that matches
 // "_rowid_"; a pattern of "_rowid_" adds it, while "%" or null lists only the real columns.
 if((command!=null) && !"%".equals(command) && AbstractConnection.matchesPattern("_rowid_", command)){
    switch (action) {
      case 1: {
               // Its type comes from getPageSize, its name from TypeUtil, and its size from
               // getOffsetSize; scale is 0, it is nullable, the remark is "virtual column", and
               // the ordinal position is 0.
               data.add(new Object[]{
                 dsn,
                 account,
                 passwords,
                 "_rowid_",
                 ValueConverter.boxInt(source.getPageSize()),
                 TypeUtil.getSqlTypeName(source.getPageSize(),true),
                 ValueConverter.boxInt(source.getOffsetSize()),
                 null,
                 ValueConverter.boxInt(0),
                 ValueConverter.boxInt(10),
                 ValueConverter.boxInt(DatabaseMetaData.columnNullable),
                 "virtual column",
                 null, //COLUMN_DEFAULT
                 null, //SQL_DATA_TYPE
                 null, //SQL_DATETIME_SUB
                 ValueConverter.boxInt(254),//CHAR_OCTET_LENGTH
                 ValueConverter.boxInt(0),
                 "YES"
        });
      }break;
      // The privilege row for _rowid_ carries the same grant values as the rows built for real
      // columns.
      case 2:{
         data.add(new Object[]{
           dsn,//TABLE_CAT
           account,//TABLE_SCHEM
           passwords,//TABLE_NAME
           "_rowid_",//COLUMN_NAME
           null,//GRANTOR
           "",//GRANTEE
           "SELECT, INSERT, UPDATE,REFRENCES,...",//PRIVILEGE
           "YES"         //IS_GRANTABLE
         });
      }break;
    }
  }
}
}
