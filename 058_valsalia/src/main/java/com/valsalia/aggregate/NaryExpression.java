/*
 * Applies one operator across an array of operands by folding left to right with
 * ValueOperations.binaryOp, so operands a, b, c evaluate as (a op b) op c. The result is cached
 * for getPriorValue, and a value set through setPriorValue replaces evaluation. Operators 33 and
 * 34 report type code -7. Other operators use their fixed result type or unify the operand types
 * across the array. Methods that read operands[0] require at least one operand.
 */
package com.valsalia.aggregate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class NaryExpression
  implements Expression, Operated, Serializable
{
  public int operator;
  public Object[] operands;
  private Object priorValue;
  private String alias;
  private Object value;

  protected NaryExpression(int operator, Object[] operands)
  {
    this.operator = -19720829;

    this.operands = null;

    this.priorValue = null;

    this.alias = null;
    this.value = null;

    this.operator = operator;
    this.operands = operands;
  }

  public Object clone()
  {
    // Operands and prior value are copied; the cached value is not.
    NaryExpression copy = new NaryExpression(this.operator, ValueOperations.copyArray(this.operands));

    copy.alias = this.alias;
    copy.priorValue = ValueOperations.copyValue(this.priorValue);
    return copy;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof NaryExpression))
      return false;
    if (this.operator != ((NaryExpression)obj).operator)
      return false;
    NaryExpression be = (NaryExpression)obj;
    // Operands match pairwise, either by identity (null with null included) or by equals. Arrays
    // of different length are unequal.
    if (this.operands.length == be.operands.length)
    {
      for (int ii = 0; ii < this.operands.length; ii++)
      {
        if ((this.operands[ii] == be.operands[ii]) || ((this.operands[ii] != null) && (this.operands[ii].equals(be.operands[ii])))) continue;
        return false;
      }

      return true;
    }
    return false;
  }

  public int estimateStringLength(int maxRows) throws SQLException {
    int size = 0;

    int type = getType();

    // For type codes 1, -2 and -1 the lengths of all operands add up; otherwise only the first
    // operand counts.
    if ((type == 1) || (type == -2) || (type == -1))
    {
      size += ValueOperations.estimateLength(this.operands[0], maxRows);
      for (int ii = 1; ii < this.operands.length; ii++)
      {
        size += ValueOperations.estimateLength(this.operands[ii], maxRows);
      }
    }
    else {
      size += ValueOperations.estimateLength(this.operands[0], maxRows);
    }
    return size;
  }

  public String getAlias() {
    return this.alias;
  }

  public int getPrecedence() {
    return ValueOperations.precedence(this.operator);
  }

  public Object getPriorValue(int offset, String channel) throws SQLException {
    if (this.priorValue != null)
      return this.priorValue;
    return this.value;
  }

  public final int getType() {
    switch (this.operator)
    {
    case 33:
    case 34:
      return -7;
    }

    int type = ValueOperations.resultTypeOf(this.operator);
    // Starting from the first operand's type, each further type is unified into the running
    // result, so types t0, t1, t2 give unify(unify(t0, t1), t2).
    if (type == -19720829)
    {
      type = ValueOperations.typeOf(this.operands[0]);
      for (int ii = 1; ii < this.operands.length; ii++) {
        type = ValueOperations.unifyTypes(type, ValueOperations.typeOf(this.operands[ii]));
      }
    }
    return type;
  }

  public final Object getValue(int offset, String channel)
    throws SQLException
  {
    if (this.priorValue != null) return this.priorValue;

    // With a single operand, the result is just that operand's value and binaryOp is never called.
    Object result = ValueOperations.getValueAt(this.operands[0], offset, channel);
    for (int ii = 1; ii < this.operands.length; ii++) {
      result = ValueOperations.binaryOp(this.operator, result, ValueOperations.getValueAt(this.operands[ii], offset, channel), channel);
    }

    this.value = result;

    return this.value;
  }

  public int hashCode()
  {
    return toHashString().hashCode();
  }

  /**
   * Stops at the first variable operand.
   */
  public boolean containsParameter()
  {
    for (int ii = 0; ii < this.operands.length; ii++) {
      if (ValueOperations.isVariable(this.operands[ii]))
        return true;
    }
    return false;
  }

  private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.operator = in.readInt();
    this.alias = ((String)in.readObject());
    // Allocates the array from the length that writeState stored before the operands.
    this.operands = new Object[in.readInt()];
    for (int ii = 0; ii < this.operands.length; ii++)
      this.operands[ii] = in.readObject();
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setPriorValue(Object priorValue) {
    this.priorValue = priorValue;
  }

  public String toHashString()
  {
    return format(true);
  }

  public String toString()
  {
    return format(false);
  }

  private String format(boolean hashing)
  {
    String token = ValueOperations.operatorSymbol(this.operator);
    int precidence = ValueOperations.precedence(this.operator);
    String result = ValueOperations.formatOperand(precidence, this.operands[0], hashing);
    for (int ii = 1; ii < this.operands.length; ii++) {
      String operand = ValueOperations.formatOperand(precidence, this.operands[ii], hashing);
      // Operators 33 and 34 put spaces around each token, as in "a T b T c"; others join directly,
      // as in "aTbTc".
      switch (this.operator)
      {
      case 33:
      case 34:
        result = result + ' ' + token + ' ' + operand;
        break;
      default:
        result = result + token + operand;
      }
    }

    return result;
  }

  /**
   * Writes the length and then each operand; readState depends on this order.
   */
  private void writeState(ObjectOutputStream out) throws IOException {
    out.writeInt(this.operator);
    out.writeObject(this.alias);
    out.writeInt(this.operands.length);
    for (int ii = 0; ii < this.operands.length; ii++)
      out.writeObject(this.operands[ii]);
  }
}
