/*
 * A transaction operation carrying one key/value change. Every apply, revert, verify, match and
 * assign is delegated to the table reached through the stored statement's getTable, passing this
 * entry or its derived key bytes.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteArrays;

import java.sql.SQLException;

public class RowLogEntry extends BinaryPair implements TransactionOp {
  public SqlStatement connection;
  public byte[] keyBytes;

  public RowLogEntry(SqlStatement connection, int valueType, byte[] od, byte[] key, byte[] value, int kind, int capacity, String description) {
    this.connection = connection;
    this.flags = valueType;
    // The table lookups below use the key bytes derived from od, not the separate key field.
    this.keyBytes = ByteArrays.toKey(od);
    this.key = key;
    this.value = value;
    this.kind = kind;
    // Capacity is kept 2000 above the value passed in, and this enlarged figure is what matches
    // hands to findRecord.
    this.capacity = capacity+2000;
    this.description = description;
  }

  @Override
  public void apply(boolean skipJournaling) throws SQLException {
    connection.getTable().apply(this, skipJournaling);
  }

  @Override
  public void revert() throws SQLException {
    connection.getTable().revert(this);
  }

  @Override
  public boolean verify() throws SQLException {
    return connection.getTable().verify(this);
  }

  @Override
  public boolean matches(Object value) throws SQLException {
    AbstractTable t = connection.getTable();
    // A record search runs only when the table holds at least one key under keyBytes; otherwise
    // the answer is false without searching.
    if(t.keyCount(keyBytes)>0) {
      return t.findRecord(value, keyBytes, false, capacity)!=null;
    }
    return false;
  }

  @Override
  public void assign(Object newValue) throws SQLException {
    connection.getTable().assignKey(newValue, keyBytes);
  }
}
