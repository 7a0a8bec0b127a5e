/*
 * Applies a single operator to one operand through ValueOperations.unaryOp, reading the operand's
 * value at the given offset and channel and caching the result for getPriorValue. A prior value
 * set through setPriorValue replaces evaluation. The type comes from the operator when it has a
 * fixed result type, and otherwise from the operand.
 */
package com.valsalia.aggregate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class UnaryExpression
  implements Expression, Operated, Serializable
{
  public int operator;
  public Object operand;
  private Object priorValue;
  private String alias;
  private Object value;

  protected UnaryExpression(int operator, Object operand)
  {
    this.operator = -19720829;

    this.operand = null;

    this.priorValue = null;

    this.alias = null;
    this.value = null;

    this.operator = operator;
    this.operand = operand;
  }

  /**
   * The copy gets copies of the operand and prior value but no cached value.
   */
  public Object clone() {
    UnaryExpression copy = new UnaryExpression(this.operator, ValueOperations.copyValue(this.operand));

    copy.alias = this.alias;
    copy.priorValue = ValueOperations.copyValue(this.priorValue);
    return copy;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof UnaryExpression))
      return false;
    if (this.operator != ((UnaryExpression)obj).operator) {
      return false;
    }
    UnaryExpression be = (UnaryExpression)obj;
    // Identical operands, including both null, match; otherwise equals on a non-null operand
    // decides.
    return (this.operand == be.operand) || ((this.operand != null) && (this.operand.equals(be.operand)));
  }

  public int estimateStringLength(int maxRows)
    throws SQLException
  {
    // The length is the operand's estimate, whatever the operator.
    return ValueOperations.estimateLength(this.operand, maxRows);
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
    int type = ValueOperations.resultTypeOf(this.operator);
    if (type == -19720829)
    {
      type = ValueOperations.typeOf(this.operand);
    }
    return type;
  }

  public final Object getValue(int offset, String channel)
    throws SQLException
  {
    // A prior value is returned as is, and the cached value keeps whatever the last evaluation
    // left.
    if (this.priorValue != null) return this.priorValue;
    this.value = ValueOperations.unaryOp(this.operator, ValueOperations.getValueAt(this.operand, offset, channel), channel);

    return this.value;
  }

  public int hashCode()
  {
    return toHashString().hashCode();
  }

  public boolean containsParameter()
  {
    // True when the single operand is variable.
    return ValueOperations.isVariable(this.operand);
  }

  /**
   * Reads in the order writeState writes, so both must change together.
   */
  private void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    this.operator = in.readInt();
    this.alias = ((String)in.readObject());
    this.operand = in.readObject();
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
    String operandString = ValueOperations.formatOperand(ValueOperations.precedence(this.operator), this.operand, hashing);

    // There are three layouts. Operators 14 and 15 put the token directly before the operand (Tx),
    // 501 and 502 put it after with a space (x T), and all others put it before with a space (T
    // x).
    switch (this.operator)
    {
    case 14:
    case 15:
      return token + operandString;
    case 501:
    case 502:
      return operandString + ' ' + token;
    }return token + ' ' + operandString;
  }

  private void writeState(ObjectOutputStream out)
    throws IOException
  {
    out.writeInt(this.operator);
    out.writeObject(this.alias);
    out.writeObject(this.operand);
  }
}
