/*
 * Applies one operator code left to right over any number of operands. evaluate resolves the first
 * operand and folds each later one in through ExpressionOperators.operate, giving (a op b) op c.
 * Text forms, precedence, parameter detection and the SQL type are all derived from the operator
 * and operands. writeOperands and readOperands store the operator, the operand count and then each
 * operand, and must stay in step.
 */
package com.valsalia.encoder;

import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TypeNames;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public class Operation implements Expression, Placeholder, Serializable {
  public int operator;

  public Object[] operands;

  protected Operation(int op, Object[] operands) {
    this.operator = -80298029;
    this.operands = null;
    this.operator = op;
    this.operands = operands;
  }

  /**
   * Unwraps ColumnRef aliases, then requires the same operator code and pairwise-equal operands.
   */
  public boolean equals(Object o) {
    while (o instanceof ColumnRef)
      o = ((ColumnRef)o).getTarget(); 
    if (o instanceof Operation && this.operator == ((Operation)o).operator) {
      Operation other = (Operation)o;
      return ValueConverter.arraysEqual(this.operands, other.operands);
    } 
    return false;
  }

  /**
   * With a single operand, the result is just that operand resolved; operate is never called.
   */
  public final Object evaluate(int charset, String encoding) throws SQLException {
    Object result = ExpressionOperators.resolve(this.operands[0], charset, encoding);
    for (int i = 1; i < this.operands.length; i++)
      result = ExpressionOperators.operate(this.operator, result, ExpressionOperators.resolve(this.operands[i], charset, encoding), charset, encoding); 
    return result;
  }

  public int getPrecision(int sqlType) throws SQLException {
    return ExpressionOperators.getTotalLength(getSqlType(), this.operands, sqlType, this);
  }

  public String toString() {
    return appendOperands(new StringBuffer(), false).toString();
  }

  public int hashCode() {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public StringBuffer appendTo(StringBuffer buffer) {
    return appendOperands(buffer, true);
  }

  /**
   * Each operand is written through BinaryOperation.appendOperand with this operator's precedence.
   * Operators 58 and 59 get a space on each side of the symbol; others are printed tight.
   */
  private StringBuffer appendOperands(StringBuffer buffer, boolean isStmtExpr) {
    String symbol = ExpressionOperators.operatorSymbol(this.operator);
    int precedence = ExpressionOperators.getPrecedence(this.operator);
    BinaryOperation.appendOperand(buffer, precedence, this.operands[0], isStmtExpr);
    for (int i = 1; i < this.operands.length; i++) {
  switch (this.operator) {
        case 58:
        case 59:
          buffer.append(' ');
          break;
      } 
      buffer.append(symbol);
  switch (this.operator) {
        case 58:
        case 59:
          buffer.append(' ');
          break;
      } 
      BinaryOperation.appendOperand(buffer, precedence, this.operands[i], isStmtExpr);
    } 
    return buffer;
  }

  /**
   * Returns the operator's precedence, not the operator code.
   */
  public int getOpType() {
    return ExpressionOperators.getPrecedence(this.operator);
  }

  /**
   * True as soon as any operand is still unresolved by ExpressionOperators.isUnresolved.
   */
  public boolean containsParameter() {
    for (int i = 0; i < this.operands.length; i++) {
      if (ExpressionOperators.isUnresolved(this.operands[i]))
        return true; 
    } 
    return false;
  }

  /**
   * An operator with its own base type decides the result alone. Otherwise the operands' types are
   * unified pairwise from left to right, as in unify(unify(t0, t1), t2).
   */
  public final int getSqlType() {
    int type = ExpressionOperators.toBaseType(this.operator);
    if (type == -80298029) {
      type = TypeNames.sqlTypeOf(this.operands[0]);
      for (int i = 1; i < this.operands.length; i++)
        type = ExpressionOperators.unifyTypes(type, TypeNames.sqlTypeOf(this.operands[i])); 
    } 
    return type;
  }

  private void writeOperands(ObjectOutputStream out) throws IOException {
    out.writeInt(this.operator);
    out.writeInt(this.operands.length);
    for (int i = 0; i < this.operands.length; i++)
      out.writeObject(this.operands[i]); 
  }

  private void readOperands(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.operator = in.readInt();
    this.operands = new Object[in.readInt()];
    for (int i = 0; i < this.operands.length; i++)
      this.operands[i] = in.readObject(); 
  }
}
