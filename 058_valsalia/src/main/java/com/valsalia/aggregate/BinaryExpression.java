/*
 * Evaluates an operator applied to a left and a right operand, handing arithmetic, typing,
 * formatting and copying to ValueOperations. getValue fetches both operand values at the given
 * offset and channel, combines them, and caches the result in value, which getPriorValue returns
 * later. A value set through setPriorValue overrides both. The type comes from the operator, or
 * from unifying the operand types when the operator has no fixed result type. toString and
 * toHashString share one formatter, and hashCode is taken from the hash form.
 */
package com.valsalia.aggregate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class BinaryExpression
  implements Expression, Operated, Serializable
{
  public int operator;
  public Object left;
  public Object right;
  private Object priorValue;
  private String alias;
  private Object value;

  public BinaryExpression(int operator, Object left, Object right)
  {
    // This constant is overwritten at once. getType compares resultTypeOf's answer with the same
    // constant to decide when the operand types must be unified.
    this.operator = -19720829;
    this.left = null;

    this.right = null;

    this.priorValue = null;

    this.alias = null;
    this.value = null;

    this.operator = operator;
    this.left = left;
    this.right = right;
  }

  /**
   * Operands and prior value are copied but the cached value is not, so the copy's getPriorValue
   * returns null until it is evaluated, unless the original had a prior value.
   */
  public Object clone()
  {
    BinaryExpression copy = new BinaryExpression(this.operator, ValueOperations.copyValue(this.left), ValueOperations.copyValue(this.right));

    copy.alias = this.alias;
    copy.priorValue = ValueOperations.copyValue(this.priorValue);
    return copy;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof BinaryExpression))
      return false;
    if (this.operator != ((BinaryExpression)obj).operator) {
      return false;
    }
    BinaryExpression be = (BinaryExpression)obj;
    // Identical operands, including both null, match. Otherwise a null operand on this side makes
    // the pair unequal.
    if ((this.left == be.left) && (this.right == be.right))
    {
      return true;
    }if ((this.left == null) || (this.right == null))
    {
      return false;
    }

    if ((this.left.equals(be.left)) && (this.right.equals(be.right)))
    {
      return true;
    }

    return false;
  }

  public int estimateStringLength(int maxRows) throws SQLException {
    int type = getType();
    // For these four type codes the lengths of both operands add up; for any other type only the
    // left operand counts.
    if ((type == 1) || (type == -2) || (type == -1) || (type == 12))
    {
      return ValueOperations.estimateLength(this.left, maxRows) + ValueOperations.estimateLength(this.right, maxRows);
    }

    return ValueOperations.estimateLength(this.left, maxRows);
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
      type = ValueOperations.unifyTypes(ValueOperations.typeOf(this.left), ValueOperations.typeOf(this.right));
    }
    return type;
  }

  public final Object getValue(int offset, String channel)
    throws SQLException
  {
    // A prior value short-circuits evaluation and leaves the cached value untouched.
    if (this.priorValue != null) return this.priorValue;
    this.value = ValueOperations.binaryOp(this.operator, ValueOperations.getValueAt(this.left, offset, channel), ValueOperations.getValueAt(this.right, offset, channel), channel);

    return this.value;
  }

  public int hashCode()
  {
    return toHashString().hashCode();
  }

  public boolean containsParameter()
  {
    // True as soon as either operand is variable.
    return (ValueOperations.isVariable(this.left)) || (ValueOperations.isVariable(this.right));
  }

  /**
   * Reads the fields in the same order writeState writes them, so both must change together.
   */
  private void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    this.operator = in.readInt();
    this.alias = ((String)in.readObject());
    this.left = in.readObject();
    this.right = in.readObject();
  }

  // Swaps the operands, mirroring the operator where the order matters
  public void negate() {
    switch (this.operator)
    {
    case 7:
    case 9:
    case 22:
    case 23:
    case 33:
    case 34:
      break;
    case 18:
      this.operator = 19;
      break;
    case 19:
      this.operator = 18;
      break;
    case 20:
      this.operator = 21;
      break;
    case 21:
      this.operator = 20;
      break;
    // Operator 16 is replaced by one of two codes, chosen by whether getType reports code 1, and
    // the operands then swap like the other listed cases.
    case 16:
      if (getType() == 1)
        this.operator = 201;
      else
        this.operator = 23;
      break;
    // Operators not listed keep both their code and their operand order. For example, 18 with
    // operands (a, b) becomes 19 with (b, a).
    default:
      return;
    }

    Object rightTemp = this.left;
    this.left = this.right;
    this.right = rightTemp;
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
    int pred = ValueOperations.precedence(this.operator);
    String leftString = ValueOperations.formatOperand(pred, this.left, hashing);
    String rightString = ValueOperations.formatOperand(pred, this.right, hashing);

    // Operators 33 and 34 are written with spaces around the token, while others join directly:
    // left a, token T and right b give "a T b" versus "aTb".
    switch (this.operator)
    {
    case 33:
    case 34:
      return leftString + ' ' + token + ' ' + rightString;
    }return leftString + token + rightString;
  }

  private void writeState(ObjectOutputStream out)
    throws IOException
  {
    out.writeInt(this.operator);
    out.writeObject(this.alias);
    out.writeObject(this.left);
    out.writeObject(this.right);
  }
}
