/*
 * A column description that adds a column name and a table name to FieldDescriptor, plus a helper
 * that turns primary key names and column flags into two index arrays.
 */
package com.valsalia.sql;

import com.valsalia.global.IntSet;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.Column;
import com.valsalia.sql.common.FieldDescriptor;

import java.sql.SQLException;

public class ColumnInfo extends FieldDescriptor {
  private String columnName; // Column name
  private String tableName; // Table name
  public boolean primaryKey;
  public String toSqlString() {
	  return columnName;
  }
  public void setColumnName(String value) {
      this.columnName = value;
  }
  public String getTableName() {
      return tableName;
  }
  public ColumnInfo(int dataType, int size, int precision, String cursorName) {
      this.setSqlType(dataType);
      this.setLength(size);
      this.setScale(size);
      this.setRadix(precision);
      // The cursor name given here becomes the table name.
      this.tableName = cursorName;
  }
  protected ColumnInfo(Column col) {
      copyFrom(col);
  }
  /**
   * The label, not the name, becomes the column name that toSqlString returns and key matching
   * uses.
   */
  public void copyFrom(Column col) {
      super.copyFrom(col);
      this.columnName = col.getLabel();
  }
  /**
   * Returns null when no position is collected. Otherwise slot 0 holds primary key and read-only
   * positions and slot 1 holds writable positions, with an empty slot left null and duplicates
   * skipped. Example: columns ID, NAME, TS with key "id", TS read-only and only NAME writable give
   * slot 0 holding 0 and 2 and slot 1 holding 1.
   */
  protected static int[][] buildKeyIndexes(RecordList columnTables, RecordList primaryKeys) throws SQLException {
	  IntSet sei = new IntSet();
	  IntSet ui = new IntSet();
	  if ( primaryKeys != null) {
		  for (int i = 0; i < primaryKeys.size(); i++) {
			  String key = (String) primaryKeys.get(i);
			  int idx = findColumnIndex(columnTables, key);
			  // An unmatched primary key name fails with code 213249.
			  if (idx < 0) {
				  throw SQLState.SQLException(
					  "Invalid primary key column: " + key,
					  213249);
			  }
			  else if (!sei.contains(idx)) {
				  sei.add(idx);
			  }
		  }
	  }
	  for (int i = 0; i < columnTables.size(); i++) {
		  FieldDescriptor ci = (FieldDescriptor) columnTables.get(i);
		  if (ci.isReadOnly()) {
			  if (!sei.contains(i)) {
				  sei.add(i);
			  }
		  }
		  if (ci.isWritable()) {
			  if (!ui.contains(i)) {
				  ui.add(i);
			  }
		  }
	  }
	  int[][] indicies = null;
	  if (sei.size() != 0 || ui.size() != 0) {
		  indicies = new int[2][];
		  if (sei.size() != 0) {
			  indicies[0] = sei.toArray();
		  }
		  if (ui.size() != 0) {
			  indicies[1] = ui.toArray();
		  }
	  }
	  return indicies;
  }
  /**
   * The match ignores case, and entries must be ColumnInfo here, while the flag loop only needs
   * FieldDescriptor.
   */
  private static int findColumnIndex(RecordList columnTables, String columnName) {
	  for (int i = 0; i < columnTables.size(); i++) {
		  if (columnName.equalsIgnoreCase(((ColumnInfo)columnTables.get(i)).toSqlString())) {
			  return i;
		  }
	  }
	  return -1;
  }

}
