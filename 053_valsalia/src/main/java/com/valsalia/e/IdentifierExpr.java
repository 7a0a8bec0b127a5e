package com.valsalia.e;

import com.valsalia.global.SqlTyped;
import com.valsalia.sql.common.SqlTypes;

/**
 * A column named in an expression, written from its callers: the parser's actions build it from
 * its text (column or qualifier.column) and give it a value, an alias and an owner, the column it
 * stands for once bound; the index code reads that column (getDescriptor) and its type, which is
 * the key's type where the key expression is a plain column (SqlTypes.typeOf).
 */
public class IdentifierExpr implements SqlTyped {

  private final String name;
  private Object value;
  private Object owner;
  private String alias;

  public IdentifierExpr(String name) {
    this.name = name;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public void setOwner(Object owner) {
    this.owner = owner;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  /** The name before the last dot; null when the text has none. */
  public String getQualifier() {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(0, dot);
  }

  /** The name after the last dot. */
  public String getColumnName() {
    return name.substring(name.lastIndexOf('.') + 1);
  }

  /** The column this name stands for; null until it is bound. */
  public Object getDescriptor() {
    return owner;
  }

  /** The type of the column this name stands for. */
  public int getSqlType() {
    return SqlTypes.typeOf(owner);
  }

  public String toString() {
    return name;
  }
}
