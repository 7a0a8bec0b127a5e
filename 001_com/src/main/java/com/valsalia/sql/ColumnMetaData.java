package com.valsalia.sql;

import com.valsalia.expression.ScaledDecimal;
import com.valsalia.expression.ValueUtils;

import java.sql.JDBCType;
import java.sql.SQLException;

/**
 * Description of one column of a table: where it is in the row, its name and table, its SQL type
 * and sizes, and the charset of its text. A driver's column class adds how values are converted
 * and stored.
 */
public abstract class ColumnMetaData {
  private int fieldNumber;
  private String tableName;
  private String tableAlias;
  private String name;
  private int type;
  private boolean nullable;
  private boolean currency;
  private int size;
  private int decimals;
  private String charSet;

  /**
   * @param precision digits before the decimal point; the column keeps only its size and decimals
   */
  protected ColumnMetaData(int fieldNumber, String tableName, String tableAlias, String name, int type,
                           boolean nullable, boolean currency, int size, int precision, int decimals,
                           String charSet) {
    this.fieldNumber = fieldNumber;
    this.tableName = tableName;
    this.tableAlias = tableAlias;
    this.name = name;
    this.type = type;
    this.nullable = nullable;
    this.currency = currency;
    this.size = size;
    this.decimals = decimals;
    this.charSet = charSet;
  }

  /**
   * Converts a value to the class this column holds.
   */
  public abstract Object getValue(Object value) throws SQLException;

  /**
   * The bytes value is stored as in this column.
   */
  public abstract byte[] getBytes(Object value) throws SQLException;

  /**
   * Position of the column in the row, from 0.
   */
  public int getFieldNumber() {
    return fieldNumber;
  }

  public String getName() {
    return name;
  }

  /**
   * Table columns carry no alias of their own.
   */
  public String getAlias() {
    return null;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getTableAlias() {
    return tableAlias;
  }

  /**
   * The java.sql.Types code.
   */
  public int getType() {
    return type;
  }

  public String getTypeName() {
    return currency ? "CURRENCY" : JDBCType.valueOf(type).getName();
  }

  public String getClassName() {
    if (currency) {
      return ScaledDecimal.class.getName();
    }
    String className = ValueUtils.sqlTypeClassName(type);
    return className == null ? "java.lang.Object" : className;
  }

  public int getSize() {
    return size;
  }

  /**
   * Digits after the decimal point.
   */
  public int getPrecision() {
    return decimals;
  }

  public boolean isNullable() {
    return nullable;
  }

  public boolean isCurrency() {
    return currency;
  }

  public String getCharSet() {
    return charSet;
  }

  /**
   * The name, qualified with the table name while one is set.
   */
  public String toString() {
    return tableName == null ? name : tableName + "." + name;
  }
}
