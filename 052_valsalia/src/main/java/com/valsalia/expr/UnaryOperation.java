/*
 * Represents a one-operand operation as an opcode and an operand. evaluate converts the operand
 * and passes it to ValueOps.applyUnaryOp. Rendering writes the symbol before the operand, or after
 * it for opcodes 141 and 142, and parenthesizes the operand through
 * Condition.appendOperandWithPrecedence. Equality unwraps column aliases and compares opcode and
 * operand; hashCode hashes the typed rendering.
 */
package com.valsalia.expr;

import com.valsalia.global.Charsets;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class UnaryOperation
  implements Expression, Operator, Serializable
{
  public int opcode = -80298029;
  public Object operand = null;

  protected UnaryOperation(int opcode, Object operand)
  {
    this.opcode = opcode;
    this.operand = operand;
  }

  public boolean equals(Object other)
  {
    while ((other instanceof ColumnName))
      other = ((ColumnName)other).getExpr();
    if (((other instanceof UnaryOperation)) && 
      (this.opcode == ((UnaryOperation)other).opcode)) {
      UnaryOperation uo = (UnaryOperation)other;
      return java.util.Objects.equals(this.operand, uo.operand);
    }

    return false;
  }

  public final Object evaluate(int fcIndex, String sessionTimeZone)
    throws SQLException
  {
    return ValueOps.applyUnaryOp(this.opcode, ValueOps.convertValue(this.operand, fcIndex, sessionTimeZone), sessionTimeZone);
  }

  public int estimateSize(int size) throws SQLException
  {
    return ValueOps.valueSize(getType(), this.operand, size);
  }

  public String toString()
  {
    return appendSql(new StringBuffer(), false).toString();
  }

  public int hashCode()
  {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public StringBuffer appendTo(StringBuffer sb)
  {
    return appendSql(sb, true);
  }

  private StringBuffer appendSql(StringBuffer sb, boolean appendType) {
    String operand = ValueOps.operatorSymbol(this.opcode);
    int precedence = ValueOps.operatorPrecedence(this.opcode);
    // Opcodes 23 and 24 put the symbol directly before the operand, 141 and 142 put it after, and
    // all others put it before with a space.
    switch (this.opcode) {
    case 23:
    case 24:
      sb.append(operand);
      return Condition.appendOperandWithPrecedence(sb, precedence, this.operand, appendType);
    case 141:
    case 142:
      Condition.appendOperandWithPrecedence(sb, precedence, this.operand, appendType);

      return sb.append(operand);
    }

    sb.append(operand);
    sb.append(' ');
    return Condition.appendOperandWithPrecedence(sb, precedence, this.operand, appendType);
  }

  public int getPrecedence()
  {
    return ValueOps.operatorPrecedence(this.opcode);
  }

  public boolean isParameterized()
  {
    return ValueOps.containsParameter(this.operand);
  }
  public final int getType() {
    int type = ValueOps.typeOfToken(this.opcode);
    // When typeOfToken returns the sentinel, the result takes the operand's own SQL type.
    if (type == -80298029) {
      type = com.valsalia.sql.common.SqlTypes.getSqlType(this.operand);
    }
    return type;
  }
  /**
   * The opcode is written before the operand and must be read back in that order.
   */
  private void writeFields(ObjectOutputStream stream) throws IOException {
    stream.writeInt(this.opcode);
    stream.writeObject(this.operand);
  }

  private void readFields(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    this.opcode = stream.readInt();
    this.operand = stream.readObject();
  }
}
