/*
 * Represents a named call evaluated by an ExtendedFunctionInterface. getValue resolves each
 * argument at the given offset and channel, passes the array with the name to evaluate, and caches
 * the result for getPriorValue. A prior value set through setPriorValue replaces evaluation. The
 * type, and the length estimate for types without a fixed size, come from the function object
 * keyed by name. Serialization writes only the name, alias and arguments.
 */
package com.valsalia.aggregate;

import com.valsalia.sql.ExtendedFunctionInterface;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Objects;

public final class FunctionCall
  implements Expression, Serializable
{
  private ExtendedFunctionInterface function;
  private String name;
  private Object[] arguments;
  private String alias;
  private Object value;
  private Object priorValue;

  protected FunctionCall(ExtendedFunctionInterface function, String name, Object[] arguments)
  {
    this.function = null;
    this.name = null;
    this.arguments = null;
    this.alias = null;
    this.value = null;

    this.priorValue = null;

    this.function = function;
    this.name = name;
    this.arguments = arguments;
  }

  /**
   * The copy shares the function object but starts with no cached or prior value.
   */
  public Object clone() {
    FunctionCall copy = new FunctionCall(this.function, this.name, ValueOperations.copyArray(this.arguments));

    copy.alias = this.alias;
    return copy;
  }

  /**
   * Names compare ignoring case, and arguments compare pairwise with Objects.equals, so null slots
   * match null slots. Differing lengths, or only one null array, make the calls unequal.
   */
  public boolean equals(Object obj) {
    if ((obj instanceof FunctionCall))
    {
      FunctionCall reference = (FunctionCall)obj;

      if (!this.name.equalsIgnoreCase(reference.name)) {
        return false;
      }
      if (this.arguments == reference.arguments)
        return true;
      if (this.arguments == null || reference.arguments == null || this.arguments.length != reference.arguments.length) {
        return false;
      }

      for (int ii = 0; ii < this.arguments.length; ii++) {
        if (!Objects.equals(this.arguments[ii], reference.arguments[ii]))
        {
          return false;
        }
      }

      return true;
    }

    return false;
  }

  public int estimateStringLength(int maxRows) throws SQLException
  {
    int size = 0;
    // Each type code has a fixed size: code 4 gives 4 and code 93 gives 8, for example. Other
    // codes ask the function for the named call's size.
    switch (getType())
    {
    case 4:
    case 5:
      size += 4;
      break;
    case -7:
      size += 1;
      break;
    case -6:
      size += 4;
      break;
    case 93:
    case 92:
    case 91:
    case 8:
    case 3:
    case 2:
      size += 8;
      break;
    case 6:
      size += 4;
      break;
    case -5:
      size += 8;
      break;
    default:
      size += this.function.estimateValueSize(this.name);
    }

    return size;
  }

  public String getAlias() {
    return this.alias;
  }

  public Object getPriorValue(int offset, String channel)
    throws SQLException
  {
    if (this.priorValue != null)
      return this.priorValue;
    return this.value;
  }

  public int getType() {
    return this.function.getType(this.name);
  }

  public Object getValue(int offset, String channel) throws SQLException {
    if (this.priorValue != null) return this.priorValue;

    // With no arguments, null rather than an empty array reaches evaluate.
    Object[] variables = null;
    if (this.arguments != null)
    {
      variables = new Object[this.arguments.length];
      for (int ii = 0; ii < variables.length; ii++) {
        variables[ii] = ValueOperations.getValueAt(this.arguments[ii], offset, channel);
      }
    }
    this.value = this.function.evaluate(this.name, variables);
    return this.value;
  }

  public int hashCode()
  {
    // Lowercasing the name means that a difference in name case, which equals ignores, does not
    // change the hash.
    return format(this.name.toLowerCase(Locale.ROOT), this.arguments, true).hashCode();
  }

  /**
   * Java serialization calls these private hooks, so only what writeState and readState handle
   * goes into the stream.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeState(out);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readState(in);
  }

  private void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
    this.name = ((String)in.readObject());
    this.alias = ((String)in.readObject());
    int count = in.readInt();
    // A count of zero leaves arguments null, so both a null array and an empty array come back as
    // null.
    if (count > 0)
    {
      this.arguments = new Object[count];
      for (int ii = 0; ii < count; ii++)
        this.arguments[ii] = in.readObject();
    }
  }

  public void setAlias(String alias)
  {
    this.alias = alias;
  }

  public void setPriorValue(Object priorValue) {
    this.priorValue = priorValue;
  }

  public String toHashString() {
    return format(this.name, this.arguments, true);
  }

  public String toString()
  {
    return format(this.name, this.arguments, false);
  }

  /**
   * A null list is passed with a zero-length range.
   */
  private static final String format(String name, Object[] list, boolean hashing)
  {
    return name + '(' + ValueOperations.joinValues(list, 0, list == null ? 0 : list.length, hashing) + ')';
  }

  private void writeState(ObjectOutputStream out) throws IOException {
    out.writeObject(this.name);
    out.writeObject(this.alias);

    int count = this.arguments == null ? 0 : this.arguments.length;

    out.writeInt(count);
    // An argument that is not Serializable is written as its toString text and so reads back as a
    // String.
    for (int ii = 0; ii < count; ii++)
      if (this.arguments[ii] == null)
        out.writeObject(null);
      else if ((this.arguments[ii] instanceof Serializable))
        out.writeObject(this.arguments[ii]);
      else
        out.writeObject(this.arguments[ii].toString());
  }
}
