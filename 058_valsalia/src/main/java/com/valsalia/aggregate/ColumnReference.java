/*
 * Holds a named column together with a value bound through setValue; value reads, prior values and
 * types all go through ValueOperations on that bound value. Before binding, getType returns a
 * placeholder constant and the hash form is the upper-cased name, so equality between unbound
 * references ignores case. After binding, the hash form comes from the value, and toString shows
 * the column metadata when the value is one.
 */
package com.valsalia.aggregate;

import com.valsalia.sql.ColumnMetaData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

public final class ColumnReference
  implements Expression, Serializable
{
  private String name;
  private String alias;
  private Object value;

  public ColumnReference(String name)
  {
    this.name = null;

    this.alias = null;
    this.value = null;

    this.name = name;
  }

  /**
   * The bound value is copied through ValueOperations rather than shared.
   */
  public Object clone() {
    ColumnReference copy = new ColumnReference(this.name);
    copy.alias = this.alias;
    copy.value = ValueOperations.copyValue(this.value);
    return copy;
  }

  /**
   * Unbound references to "price" and "PRICE" both hash as PRICE and compare equal. Any Expression
   * with the same hash string compares equal too.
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

  public int estimateStringLength(int maxRows) throws SQLException
  {
    return ValueOperations.estimateLength(getBoundValue(), maxRows);
  }

  public String getAlias() {
    return this.alias;
  }

  public String getName() {
    return this.name;
  }

  public Object getBoundValue()
  {
    return this.value;
  }

  public Object getPriorValue(int offset, String channel) throws SQLException {
    return ValueOperations.priorValue(this.value, offset, channel);
  }

  public int getType() {
    if (this.value != null) return ValueOperations.typeOf(this.value);
    return -19720829;
  }

  public Object getValue(int offset, String channel)
    throws SQLException
  {
    return ValueOperations.getValueAt(this.value, offset, channel);
  }

  public int hashCode()
  {
    return toHashString().hashCode();
  }

  private void readState(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    this.name = ((String)in.readObject());
    this.alias = ((String)in.readObject());
    this.value = in.readObject();
  }

  // An alias equal to the column name is not stored
  public void setAlias(String alias)
  {
    String name = this.name;
    while (((Object)name instanceof ColumnReference))
    {
      name = ((ColumnReference)(Object)name).name;
    }

    // When the alias matches the name ignoring case, the field is left as it was, so an earlier
    // alias is kept rather than cleared.
    if ((alias != null) && (alias.equalsIgnoreCase(name.toString())));
    else
      this.alias = alias;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }

  public String toHashString() {
    if (this.value == null)
    {
      return this.name.toUpperCase();
    }

    return ValueOperations.hashKey(this.value);
  }

  public String toString()
  {
    if ((this.value instanceof ColumnMetaData))
    {
      ColumnMetaData meta = (ColumnMetaData)this.value;
      return meta.toString();
    }

    return this.name;
  }

  /**
   * The field order here must match readState.
   */
  private void writeState(ObjectOutputStream out) throws IOException
  {
    out.writeObject(this.name);
    out.writeObject(this.alias);
    out.writeObject(this.value);
  }
}
