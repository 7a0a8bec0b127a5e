/*
 * Evaluates a call to a named function served by an ExtendedFunctionInterface, holding the name
 * and the argument expressions. The constructor reads the result type and declared parameter types
 * from the function once and keeps them. evaluate converts each argument, to its declared type
 * where one is given, and passes the array to the function by name. Equality ignores case in the
 * name and compares arguments with Arrays.equals, and hashCode folds the name's case to match.
 */
package com.valsalia.expr;

import com.valsalia.global.Charsets;
import com.valsalia.sql.ExtendedFunctionInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class FunctionCall2
  implements Expression, Serializable
{
  private ExtendedFunctionInterface function = null;
  private String name = null;
  private Object[] arguments = null;
  private int type;
  private int[] parameterTypes;

  public Object[] getArguments()
  {
    return this.arguments;
  }

  public int[] getParameterTypes()
  {
    return this.parameterTypes;
  }

  protected FunctionCall2(ExtendedFunctionInterface function, String name, Object[] arguments)
  {
    this.function = function;
    this.name = name;
    this.arguments = arguments;
    this.type = function.getType(name);
    this.parameterTypes = function.getParameterTypes(name);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(this.name);
    sb.append('(');
    if (this.arguments != null) {
      ValueOps.appendQuotedValues(sb, this.arguments, 0, this.arguments.length);
    }
    sb.append(')');
    return sb.toString();
  }

  public int hashCode()
  {
    // The name part is case-folded the same way equalsIgnoreCase compares it.
    StringBuffer sb = appendTo(new StringBuffer());
    int n = this.name == null ? 0 : this.name.length();
    for (int i = 0; i < n; i++)
      sb.setCharAt(i, Character.toLowerCase(Character.toUpperCase(sb.charAt(i))));
    return sb.toString().hashCode();
  }

  public StringBuffer appendTo(StringBuffer sb)
  {
    sb.append(this.name);
    sb.append('(');
    if (this.arguments != null)
      ValueOps.appendValues(sb, this.arguments, 0, this.arguments.length);
    sb.append(')');
    return sb;
  }

  public boolean equals(Object other)
  {
    while ((other instanceof ColumnName))
      other = ((ColumnName)other).getExpr();
    if ((other instanceof FunctionCall2)) {
      FunctionCall2 o = (FunctionCall2)other;
      return (this.name.equalsIgnoreCase(o.name)) && (java.util.Arrays.equals(this.arguments, o.arguments));
    }

    return false;
  }

  public Object evaluate(int fcIndex, String sessionTimeZone) throws SQLException
  {
    Object[] actualParams;
    // Null arguments are passed on as null, not as an empty array.
    if (this.arguments == null) {
      actualParams = null;
    }
    else if (this.parameterTypes == null) {
      actualParams = ValueOps.convertArray(this.arguments, fcIndex, sessionTimeZone);
    } else {
      actualParams = new Object[this.arguments.length];
      for (int i = 0; i < this.arguments.length; i++) {
        // Arguments beyond the end of parameterTypes, or whose declared type is 0, get generic
        // conversion; the rest are converted to their declared type.
        if ((i >= this.parameterTypes.length) || (this.parameterTypes[i] == 0))
          actualParams[i] = ValueOps.convertValue(this.arguments[i], fcIndex, sessionTimeZone);
        else {
          actualParams[i] = ValueOps.convertToType(this.parameterTypes[i], this.arguments[i], fcIndex, sessionTimeZone);
        }
      }
    }
    return this.function.evaluate(this.name, actualParams);
  }

  public int estimateSize(int size) throws SQLException
  {
    // A positive fixed size for the result type wins; otherwise the function estimates the size by
    // name.
    int size2 = ValueOps.fixedTypeSize(getType());
    if (size2 > 0) return size2;
    return this.function.estimateValueSize(this.name);
  }

  public int getType()
  {
    return this.type;
  }

  /**
   * Only the name and arguments are written, with the argument count first. An argument that is
   * not Serializable is written as its toString text, so it reads back as a String. The function,
   * type and parameterTypes are not written.
   */
  private void writeFields(ObjectOutputStream stream) throws IOException {
    stream.writeObject(this.name);
    int len = this.arguments == null ? 0 : this.arguments.length;
    stream.writeInt(len);
    for (int i = 0; i < len; i++)
      if (this.arguments[i] == null)
        stream.writeObject(null);
      else if ((this.arguments[i] instanceof Serializable))
        stream.writeObject(this.arguments[i]);
      else
        stream.writeObject(this.arguments[i].toString());
  }

  private void readFields(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    this.name = ((String)stream.readObject());
    int len = stream.readInt();
    // A count of 0 leaves arguments null, so an empty argument array reads back as null.
    if (len > 0) {
      this.arguments = new Object[len];
      for (int i = 0; i < len; i++)
        this.arguments[i] = stream.readObject();
    }
  }
}
