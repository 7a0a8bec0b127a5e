/*
 * Gives an expression a name and an optional alias; evaluate returns a value forced by
 * setOverride, or else the wrapped expression's value. Text form, hash and equality all come from
 * appendTo, so it equals any Expression whose appended text matches. Serialization writes name,
 * alias and expression in that order; override state is not written, so an object read back starts
 * out not overridden.
 */
package com.valsalia.expr;

import com.valsalia.sql.Column;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class AliasExpr implements Expression, Named, Serializable
{
  private String name = null;
  public String getName()
  {
    return name;
  }
  public void setName(String cname)
  {
    name = cname;
  }
  public AliasExpr(String columnName)
  {
    name = columnName;
  }

  private String alias = null;
  public String getAlias()
  {
    return alias;
  }
  public void setAlias(String s)
  {
    String alias1;
    for (alias1 = name; (Object) alias1 instanceof AliasExpr; alias1 = ((AliasExpr) (Object) alias1).name);

    // an alias equal to the name itself is not stored
    if (s != null && s.equalsIgnoreCase(alias1))
    {
      alias = null;
      return;
    }
    // Case is ignored in the check above, so with name "price" a call to setAlias("PRICE") stores
    // null; a null s is stored as null.
    alias = s;
  }

  private Object expression = null;
  public Object getExpression()
  {
    return expression;
  }
  public void setExpression(Object expr)
  {
    expression = expr;
  }

  public void reset()
  {
    overridden = false;
    overrideValue = null;
  }

  private boolean overridden;
  private Object overrideValue = null;

  public void setOverride(Object value)
  {
    overrideValue = value;
    overridden = true;
  }

  public Object evaluate(int rowIndex, String userMsg) throws SQLException
  {
    if (overridden)
      return overrideValue;
    return ExpressionUtil.evaluate(expression, rowIndex, userMsg);
  }

  public int getColumnType(int rowIndex) throws SQLException
  {
    return ExpressionUtil.columnType(getExpression(), rowIndex);
  }

  public String toString()
  {
    // Column expressions, and any expression without a name, print as the expression; in every
    // other case the name is printed.
    if (expression instanceof Column ||
        (name == null && expression != null))
      return expression.toString();
    return name;
  }

  public StringBuffer appendTo(StringBuffer sb)
  {
    // Without an expression the name is written upper-cased, so names that differ only in case
    // hash and compare alike.
    if (expression == null)
      return sb.append(name.toUpperCase());
    else
      return ExpressionUtil.appendValue(sb, expression);
  }

  public int hashCode()
  {
    return appendTo(new StringBuffer()).toString().hashCode();
  }

  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o instanceof Expression)
      return appendTo(new StringBuffer()).toString().equals(((Expression) o).appendTo(new StringBuffer()).toString());
    return false;
  }

  public int getResultType()
  {
    if (expression != null)
      return ExpressionUtil.resultType(expression);
    // The same constant ColumnExpr returns when no row is bound.
    return -80298029;
  }

  private void writeObject(ObjectOutputStream out) throws IOException
  {
    out.writeObject(name);
    out.writeObject(alias);
    out.writeObject(expression);
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException
  {
    name = (String) in.readObject();
    alias = (String) in.readObject();
    expression = in.readObject();
  }

}
