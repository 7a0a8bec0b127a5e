/*
 * Applies one operator across its operand list, folding left: operands a, b, c evaluate as (a op
 * b) op c through ExpressionUtil.operate. The text form comes from appendOperands, which asks
 * ExpressionFormatter to place each operand against the operator's precedence. hashCode uses that
 * text, while equals compares the operator and the operand arrays. operator and operands are
 * public fields set by the constructor.
 */
package com.valsalia.expr;

import com.valsalia.global.ValueUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class OperatorExpr implements Expression, Compound, Serializable
{
  public int operator = -80298029;
  public Object[] operands = null;

  protected OperatorExpr(int op, Object[] operands)
  {
    operator = op;
    this.operands = operands;
  }

  public boolean equals(Object o)
  {
    // Any AliasExpr wrapping is removed before comparing.
    for (; o instanceof AliasExpr; o = ((AliasExpr) o).getExpression());

    if (o instanceof OperatorExpr)
    {
      if (operator == ((OperatorExpr) o).operator)
      {
        OperatorExpr operExpr = (OperatorExpr) o;
        return ValueUtil.isEqual(operands, operExpr.operands);
      }
    }
    return false;
  }

  public final Object evaluate(int rowIndex, String userMsg) throws SQLException
  {
    // operands must hold at least one element; with exactly one, its value is returned and the
    // operator is never applied.
    Object result = ExpressionUtil.evaluate(operands[0], rowIndex, userMsg);
    for (int i = 1; i < operands.length; i++)
    {
      result = ExpressionUtil.operate(operator, result, ExpressionUtil.evaluate(operands[i], rowIndex, userMsg), rowIndex, userMsg);
    }
    return result;
  }

  public int getColumnType(int rowIndex) throws SQLException
  {
    return ExpressionUtil.columnType(getResultType(), operands, rowIndex, this);
  }

  public String toString()
  {
    // toString passes false and appendTo passes true as the logic flag handed to
    // ExpressionFormatter.
    return appendOperands(new StringBuffer(), false).toString();
  }

  public int hashCode()
  {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public StringBuffer appendTo(StringBuffer sb)
  {
    return appendOperands(sb, true);
  }

  private StringBuffer appendOperands(StringBuffer sb, boolean logic)
  {
    String op = ExpressionUtil.operatorSymbol(operator);
    int level = ExpressionUtil.precedence(operator);

    ExpressionFormatter.appendOperand(sb, level, operands[0], logic);
    for (int i = 1; i < operands.length; i++)
    {
      switch (operator)
      {
        // Only operator codes 58 and 59 get spaces around their symbol, so a symbol S prints as a
        // S b for them and as aSb for every other operator.
        case 58:
        case 59:
          sb.append(' ');
          break;
      }
      sb.append(op);
      switch (operator)
      {
        case 58:
        case 59:
          sb.append(' ');
          break;
      }
      ExpressionFormatter.appendOperand(sb, level, operands[i], logic);
    }
    return sb;
  }

  public int getPrecedence()
  {
    return ExpressionUtil.precedence(operator);
  }

  public boolean containsCase()
  {
    for (int i = 0; i < operands.length; ++i)
    {
      if (ExpressionUtil.containsCase(operands[i]))
        return true;
    }
    return false;
  }

  public final int getResultType()
  {
    int type = ExpressionUtil.operatorResultType(operator);
    // When the operator has no fixed result type, operand types are widened pairwise: three
    // operands give widerType(widerType(t0, t1), t2).
    if (type == -80298029)
    {
      type = ExpressionUtil.resultType(operands[0]);
      for (int i = 1; i < operands.length; i++)
      {
        type = ExpressionUtil.widerType(type, ExpressionUtil.resultType(operands[i]));
      }
    }
    return type;
  }

  private void writeState(ObjectOutputStream out) throws IOException
  {
    out.writeInt(operator);
    // The length goes before the operands so readState can size its array first; both methods must
    // keep this order.
    out.writeInt(operands.length);
    for (int i = 0; i < operands.length; i++)
      out.writeObject(operands[i]);
  }

  private void readState(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    operator = in.readInt();
    operands = new Object[in.readInt()];
    for (int i = 0; i < operands.length; i++)
      operands[i] = in.readObject();
  }

}
