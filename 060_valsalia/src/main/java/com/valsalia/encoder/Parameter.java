/*
 * Stands for a statement parameter, identified by index and an optional name, whose value is read
 * from a ParameterSource attached later. Until a source is set, evaluate returns the Parameter
 * itself and getSqlType returns a fixed code; both catch the NullPointerException from the missing
 * source. Equality and hashing compare the appendTo text, so the same placeholder compares
 * differently before and after binding. source is transient, and writeFields and readFields carry
 * only index and name.
 */
package com.valsalia.encoder;

import com.valsalia.sql.common.TypeNames;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class Parameter implements Expression, Serializable {
  private int index;

  private String name;

  private transient ParameterSource source;

  public int getIndex() {
    return this.index;
  }

  public Parameter(int index) {
    this.name = null;
    this.source = null;
    this.index = index;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setSource(ParameterSource source) {
    this.source = source;
  }

  public Object evaluate(int charset, String encoding) throws SQLException {
    try {
      return this.source.getParameter(this.index);
    } catch (NullPointerException e) {
      return this;
    } 
  }

  public int getPrecision(int sqlType) throws SQLException {
    return ExpressionOperators.getValueSize(this.source.getParameter(this.index), sqlType);
  }

  public String toString() {
    if (this.source == null)
      return "?"; 
    // A bound null makes toString return null, while appendTo prints the word null.
    if (this.source.getParameter(this.index) == null)
      return null; 
    return this.source.getParameter(this.index).toString();
  }

  public StringBuffer appendTo(StringBuffer buffer) {
    if (this.source == null)
      return buffer.append((this.name == null) ? (new StringBuffer()).append("?").append(this.index).toString() : this.name.toUpperCase()); 
    if (this.source.getParameter(this.index) == null)
      return buffer.append("null"); 
    return ExpressionOperators.appendValue(buffer, this.source.getParameter(this.index));
  }

  public int hashCode() {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public boolean equals(Object o) {
    if (this == o)
      return true; 
    if (o instanceof Expression)
      return appendTo(new StringBuffer()).toString().equals(((Expression)o).appendTo(new StringBuffer()).toString()); 
    return false;
  }

  public int getSqlType() {
    try {
      return TypeNames.sqlTypeOf(this.source.getParameter(this.index));
    } catch (NullPointerException e) {
      return -80298029;
    } 
  }

  private void writeFields(ObjectOutputStream out) throws IOException {
    out.writeInt(this.index);
    out.writeObject(this.name);
  }

  private void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.index = in.readInt();
    this.name = (String)in.readObject();
  }
}
