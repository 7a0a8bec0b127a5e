/*
 * Wraps one value as an Expression and caches its conversion for each row of a ResultGrid. values
 * and loaded hold one slot per grid row, indexed by the grid's cursor. getValue converts the
 * wrapped value on first access for the current row and then serves the cached result.
 * markUnloaded or setCurrentValue can change a slot.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Converter;
import com.valsalia.expression.Expression;
import com.valsalia.global.KeyEquality;
import com.valsalia.sql.common.ValueConverter;

import java.io.Serializable;
import java.sql.SQLException;

final class RowValueHolder implements Expression, Serializable {
  ResultGrid meta;

  public Object[] values = null;
  public boolean[] loaded = null;
  private Object wrapped = null;

  protected RowValueHolder(Object pvalue, ResultGrid meta) {
    setWrapped(pvalue);
    allocate(meta);
  }

  /**
   * Sized from meta.rowCount at construction, so the grid's cursor must stay below that count.
   */
  private void allocate(ResultGrid meta) {
    this.meta = meta;
    values = new Object[meta.rowCount];
    loaded = new boolean[meta.rowCount];
  }

  public void markUnloaded(int index) {
    loaded[index] = false;
  }

  public void setCurrentValue(Object pvalue) {
    values[meta.cursor] = pvalue;
    loaded[meta.cursor] = true;
  }

  /**
   * outputType and characterSet matter only on the first load. A later call with another type
   * returns the cached value.
   */
  public Object getValue(int outputType, String characterSet) throws SQLException {
    if (!this.loaded[this.meta.cursor]) {
      this.values[this.meta.cursor] = Converter.convert(getWrapped(), outputType, characterSet);
      this.loaded[this.meta.cursor] = true;
    }
    return values[meta.cursor];
  }

  /**
   * Returns a deep copy of the wrapped value, not a RowValueHolder.
   */
  public Object clone() {
    return KeyEquality.deepCopy(getWrapped());
  }

  public Object getWrapped() {
    return wrapped;
  }

  public void setWrapped(Object pvalue) {
    wrapped = pvalue;
  }

  /**
   * -80298029 marks a null wrapped value; ResultColumn.toColumn turns it into 1111.
   */
  public int getType() {
    if (wrapped != null) {
      return ValueConverter.getSqlType(wrapped);
    } else {
      return -80298029;
    }
  }

  public String toString() {
    if (wrapped != null) {
      return wrapped.toString();
    } else {
      return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }
  }

  public int getLength(int charSize) throws SQLException {
    return Converter.lengthOf(getWrapped(), charSize);
  }

  public StringBuffer appendValue(StringBuffer buffer) {
    return Converter.append(buffer, wrapped);
  }
}
