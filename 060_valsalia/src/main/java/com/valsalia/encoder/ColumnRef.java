/*
 * Names a column, optionally qualified by a table, that is later bound to a target. evaluate
 * returns an explicitly set value if there is one, otherwise it resolves the target. Equality and
 * hashing use the appendTo text, which is the upper-cased name until a target is bound. Custom
 * serialization writes only name, tableName and target, so a set value is not carried over.
 */
package com.valsalia.encoder;

import com.valsalia.sql.Column;
import com.valsalia.sql.common.TypeNames;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ColumnRef implements Expression, Serializable {
  private String name;

  private String tableName;

  private Object target;

  private boolean hasValue;

  private Object value;

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ColumnRef(String name) {
    this.name = null;
    this.tableName = null;
    this.target = null;
    this.value = null;
    this.name = name;
  }

  public String getTableName() {
    return this.tableName;
  }

  public void setTableName(String tableName) {
    String n;
    for (n = this.name; (Object)n instanceof ColumnRef; n = ((ColumnRef)(Object)n).name);
    // A table name that equals the column name, ignoring case, is not stored. A null is always
    // stored, which clears any earlier table. Example: for column "id", table "ID" leaves
    // tableName unchanged.
    if (tableName == null || !tableName.equalsIgnoreCase(n.toString()))
      this.tableName = tableName;
  }

  public Object getTarget() {
    return this.target;
  }

  public void setTarget(Object target) {
    this.target = target;
  }

  public void setValue(Object value) {
    this.value = value;
    this.hasValue = true;
  }

  public Object evaluate(int charset, String encoding) throws SQLException {
    if (this.hasValue)
      return this.value;
    return ExpressionOperators.resolve(this.target, charset, encoding);
  }

  public int getPrecision(int sqlType) throws SQLException {
    return ExpressionOperators.getValueSize(getTarget(), sqlType);
  }

  public String toString() {
    // A Column target, or any target when there is no name, prints as the target itself.
    if (this.target instanceof Column || (this.name == null && this.target != null))
      return this.target.toString(); 
    return this.name;
  }

  public StringBuffer appendTo(StringBuffer buffer) {
    if (this.target == null)
      return buffer.append(this.name.toUpperCase());
    return ExpressionOperators.appendValue(buffer, this.target);
  }

  public int hashCode() {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    // Any Expression with the same appendTo text counts as equal. For example, an unbound ref
    // named x equals another expression that prints X.
    if (o instanceof Expression)
      return appendTo(new StringBuffer()).toString().equals(((Expression)o).appendTo(new StringBuffer()).toString()); 
    return false;
  }

  public int getSqlType() {
    if (this.target != null)
      return TypeNames.sqlTypeOf(this.target); 
    return -80298029;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeObject(this.name);
    out.writeObject(this.tableName);
    out.writeObject(this.target);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.name = (String)in.readObject();
    this.tableName = (String)in.readObject();
    this.target = in.readObject();
  }
}
