/*
 * Stands for one slot of an argument array that is bound later through setArguments, and every
 * value, type and length query reads the element at the stored index. The offset and channel
 * parameters are ignored, so the value is the same at any position. Equality and hashing go
 * through toHashString, which depends on the bound value rather than on the index.
 */
package com.valsalia.aggregate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ArgumentRef
  implements Expression, Serializable
{
  private int index;
  private String alias;
  private Object[] arguments;

  public ArgumentRef(int index)
  {
    this.alias = null;
    this.arguments = null;

    this.index = index;
  }

  /**
   * The copy keeps the index and alias but not the argument array, so it reports "?" until
   * setArguments is called on it.
   */
  public Object clone() {
    ArgumentRef copy = new ArgumentRef(this.index);
    copy.alias = this.alias;
    return copy;
  }

  /**
   * Compares hash strings, so any Expression kind can be equal to this one. Two refs with
   * different indexes are equal when their slots hold values with the same hash key, and two
   * unbound refs both give "?".
   */
  public boolean equals(Object obj) {
    if ((obj instanceof Expression))
    {
      String hashString1 = toHashString();
      String hashString2 = ((Expression)obj).toHashString();
      return hashString1.equals(hashString2);
    }
    return false;
  }

  /**
   * Requires a bound array, as do getType and both value getters.
   */
  public int estimateStringLength(int maxRows) throws SQLException
  {
    return ValueOperations.estimateLength(this.arguments[this.index], maxRows);
  }

  public String getAlias() {
    return this.alias;
  }

  public int getIndex() {
    return this.index;
  }

  public Object getPriorValue(int offset, String channel) throws SQLException {
    return this.arguments[this.index];
  }

  public int getType() {
    return ValueOperations.typeOf(this.arguments[this.index]);
  }

  public Object getValue(int offset, String channel) throws SQLException {
    return this.arguments[this.index];
  }

  public int hashCode() {
    return toHashString().hashCode();
  }

  private void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    this.index = in.readInt();
    this.alias = ((String)in.readObject());
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setArguments(Object[] arguments)
  {
    this.arguments = arguments;
  }

  public String toHashString() {
    if (this.arguments == null)
    {
      return "?";
    }if (this.arguments[this.index] == null)
    {
      return "null";
    }

    return ValueOperations.hashKey(this.arguments[this.index]);
  }

  public String toString()
  {
    if (this.arguments == null)
    {
      return "?";
    }if (this.arguments[this.index] == null)
    {
      return null;
    }

    return this.arguments[this.index].toString();
  }

  private void writeState(ObjectOutputStream out) throws IOException {
    out.writeInt(this.index);
    out.writeObject(this.alias);
  }
}
