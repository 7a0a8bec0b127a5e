package com.valsalia.sql;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.aggregate.Operators;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * Expression that represents a simple pre-calculated value.
 */
final public class ConstantValue implements Expression, Serializable{ private ColumnRef expr = null;
  public ColumnRef getExpr() {
    return expr;
  }

  public void setExpr(ColumnRef expr) {
    this.expr = expr;
  }

  private Object value = null;

  private int flags;

  //constructor
  public ConstantValue(ColumnRef expr, int flags, Object value) {
    this.expr = expr;
    this.flags = flags;
    setValue(value);
  }

  //set value
  public void setValue(Object obj) {
    value = obj;
  }

  //overriden method
  @Override
  public Object evaluate(int select, String loc) throws SQLException {
    // Both arguments are ignored; the stored value is returned as is.
    return value;
  }

  @Override
  public int evaluateCode(int type) throws SQLException {
    // The code from flags is used when non-negative; a negative code falls back to one derived
    // from the value and the requested type.
    int result = Operators.codeOf(flags);
    if (result <0)
      result =Operators.codeOfValue(value, type);
    return result;
  }

  //overriden method
  @Override
  public Object clone() {
    int flags = this.flags;
    ColumnRef expr = this.expr;
    // The value is copied through ObjectUtil.copyOf while expr is shared by the clone and the
    // original.
    Object value = ObjectUtil.copyOf(this.value);
    return new ConstantValue(expr, flags, value);
  }

  //overriden method
  @Override
  public String toString()
  {
   return expr.toString();
  }

  //overriden method
  @Override
  public StringBuffer appendTo(StringBuffer packet) {
    return Operators.appendRef(packet, expr);
  }

  //overriden method
  @Override
  public int hashCode() {
    // hashCode and equals both go by the appendTo text, so any Expression rendering the same text
    // is equal and hashes alike.
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  //overriden method
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if(obj instanceof Expression)
      return appendTo(new StringBuffer()).toString().equals(
          ( (Expression)obj).appendTo(new StringBuffer()).toString());
    return false;
  }

  @Override
  public int getSqlType(){
    return this.flags;
  }

  //writes the fields to a stream
  private void writeState(ObjectOutputStream stream) throws IOException {
    // writeState and readState must keep the same field order: expr, flags, value.
    stream.writeObject(expr);
    stream.writeInt(flags);
    stream.writeObject(value);
  }

  //reads the fields from a stream
  private void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    expr = (ColumnRef)stream.readObject();
    flags = stream.readInt();
    value = stream.readObject();
  }
}
