/*
 * Shared accessor layer for JSON object nodes: subclasses supply lookup, key listing and storage
 * through the abstract methods, and every typed getter here goes through getValue. The overloads
 * without an ignoreCase flag always match keys case-insensitively. The get family converts
 * leniently and returns a default for missing or unsuitable values. The require family throws a
 * SQLException from ErrorFactory for a missing value, and requireElement and requireObjectNode do
 * so for a value of the wrong type as well. Text output is delegated to JsonCodec.writeValue.
 */
package com.valsalia.json;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.JsonNode;
import com.valsalia.global.ValueUtil;

import java.sql.SQLException;

public abstract class AbstractJsonObject extends JsonNode
{
  public abstract int size();

  public abstract Object getValue(String key, boolean ignoreCase);

  public abstract Object[] keys();

  public abstract String keyOf(Object value);

  public abstract void put(String key, Object value, boolean ignoreCase);

  public abstract Object findValue(String key, boolean ignoreCase);

  public abstract boolean containsKey(String key, boolean ignoreCase);

  public void set(String key, Object value) {
    put(key, value, true);
  }
  public Object getObject(String key) {
    return getValue(key, true);
  }
  public Object findObject(String key) {
    return findValue(key, true);
  }
  /**
   * Equal only when the sizes match and each of this object's keys yields equal values from both
   * objects under the given case rule. Two nulls count as equal; otherwise equals decides. Every
   * key must be a String, since each is cast.
   */
  public boolean isEqualTo(AbstractJsonObject other, boolean ignoreCase) {
    if (size() == other.size()) {
      Object[] keyArray = keys();
      for (int i = 0; i < keyArray.length; i++) {
        Object value = getValue((String)keyArray[i], ignoreCase);
        Object otherValue = other.getValue((String)keyArray[i], ignoreCase);
        if ((value != otherValue) && ((value == null) || !value.equals(otherValue)))
          return false;
      }
      return true;
    }
    return false;
  }
  protected final void writeTo(StringBuffer buffer) throws SQLException {
    JsonCodec.writeValue(buffer, this);
  }
  public boolean hasKey(String key) {
    return containsKey(key, true);
  }

  public String getString(String key) {
    return getStringValue(key, null, true);
  }
  public String getStringOr(String key, String defaultValue) {
    return getStringValue(key, defaultValue, true);
  }
  /**
   * Strings come back unchanged, and numbers or booleans through toString, so Integer 42 gives
   * "42". Null, nested nodes and any other type give defaultValue.
   */
  public String getStringValue(String key, String defaultValue, boolean ignoreCase) {
    Object value = getValue(key, ignoreCase);
    if ((value instanceof String))
      return (String)value;
    if ((value instanceof Number))
      return ((Number)value).toString();
    if ((value instanceof Boolean)) {
      return ((Boolean)value).toString();
    }
    return defaultValue;
  }

  public int getInt(String key) {
    return getInt(key, 0, true);
  }
  public int getIntOr(String key, int defaultValue) {
    return getInt(key, defaultValue, true);
  }
  /**
   * A String is parsed with ValueUtil.toInt. If that throws, the String is not a Number, so
   * defaultValue is returned. Numbers are narrowed with intValue, so 3.9 gives 3.
   */
  public int getInt(String key, int defaultValue, boolean ignoreCase) {
    Object value = getValue(key, ignoreCase);
    if ((value instanceof String))
      try {
        return ValueUtil.toInt(value, null);
      }
      catch (SQLException e) {
      }
    return (value instanceof Number) ? ((Number)value).intValue() : defaultValue;
  }

  public long getLong(String key) {
    return getLong(key, 0L, true);
  }
  public long getLongOr(String key, long defaultValue) {
    return getLong(key, defaultValue, true);
  }
  /**
   * Same path as getInt, but parsing with toLong and widening with longValue.
   */
  public long getLong(String key, long defaultValue, boolean ignoreCase) {
    Object value = getValue(key, ignoreCase);
    if ((value instanceof String))
      try {
        return ValueUtil.toLong(value, null);
      }
      catch (SQLException e) {
      }
    return (value instanceof Number) ? ((Number)value).longValue() : defaultValue;
  }

  public float getFloat(String key, float defaultValue) {
    return getFloat(key, defaultValue, true);
  }
  /**
   * Only Number values convert here; unlike getInt, a numeric String such as "2.5" yields
   * defaultValue.
   */
  public float getFloat(String key, float defaultValue, boolean ignoreCase) {
    Object value = getValue(key, ignoreCase);
    return (value instanceof Number) ? ((Number)value).floatValue() : defaultValue;
  }
  public boolean getBoolean(String key) {
    return getBoolean(key, false, true);
  }
  public boolean getBooleanOr(String key, boolean defaultValue) {
    return getBoolean(key, defaultValue, true);
  }
  /**
   * Accepts a Boolean or the strings "true" and "false" in any case; "yes", the number 1 or a
   * missing key give defaultValue.
   */
  public boolean getBoolean(String key, boolean defaultValue, boolean ignoreCase) {
    Object value = getValue(key, ignoreCase);
    if ((value instanceof Boolean))
      return ((Boolean)value).booleanValue();
    if ((value instanceof String)) {
      if ("true".equalsIgnoreCase((String)value))
        return true;
      if ("false".equalsIgnoreCase((String)value)) {
        return false;
      }
    }
    return defaultValue;
  }

  public double getDouble(String key, double defaultValue) {
    return getDouble(key, defaultValue, true);
  }
  public double getDouble(String key, double defaultValue, boolean ignoreCase) {
    Object value = getValue(key, ignoreCase);
    return (value instanceof Number) ? ((Number)value).doubleValue() : defaultValue;
  }

  /**
   * Returns null for a missing key or a non-array value, without throwing.
   */
  public JsonArray findElement(String key, boolean ignoreCase)
  {
    Object value = getValue(key, ignoreCase);
    return (value instanceof JsonArray) ? (JsonArray)value : null;
  }

  public JsonArray getElement(String key) {
    return findElement(key, true);
  }

  public JsonArray requireElement(String key) throws SQLException {
    return requireElement(key, true);
  }
  /**
   * A missing key reaches ErrorFactory with a null value, the same path as a value of another
   * type.
   */
  public JsonArray requireElement(String key, boolean ignoreCase) throws SQLException {
    Object value = getValue(key, ignoreCase);
    if ((value instanceof JsonArray)) {
      return (JsonArray)value;
    }
    throw ErrorFactory.create(value, "a json array");
  } 
  public AbstractJsonObject findObjectNode(String key, boolean ignoreCase) { Object value = getValue(key, ignoreCase);
    return (value instanceof AbstractJsonObject) ? (AbstractJsonObject)value : null; }

  public AbstractJsonObject getObjectNode(String key)
  {
    return findObjectNode(key, true);
  }

  public AbstractJsonObject requireObjectNode(String key) throws SQLException {
    return requireObjectNode(key, true);
  }
  public AbstractJsonObject requireObjectNode(String key, boolean ignoreCase) throws SQLException {
    Object value = getValue(key, ignoreCase);
    if ((value instanceof AbstractJsonObject)) {
      return (AbstractJsonObject)value;
    }
    throw ErrorFactory.create(value, "a json object");
  } 
  public String requireString(String key) throws SQLException { return requireString(key, true); }

  /**
   * Only null is rejected here; any other value goes to ValueUtil.toText, and its own SQLException
   * propagates unchanged.
   */
  public String requireString(String key, boolean ignoreCase) throws SQLException {
    Object value = getValue(key, ignoreCase);
    if (value != null) {
      return ValueUtil.toText(value, null);
    }
    throw ErrorFactory.create(value, "a string value");
  }

  public boolean requireBoolean(String key) throws SQLException {
    return requireBoolean(key, true);
  }
  public boolean requireBoolean(String key, boolean ignoreCase) throws SQLException {
    Object value = getValue(key, ignoreCase);
    if (value != null) {
      return ValueUtil.toBoolean(value, null);
    }
    throw ErrorFactory.create(value, "a boolean value");
  }

  public int requireInt(String key) throws SQLException {
    return requireInt(key, true);
  }
  /**
   * As with requireString, only null is rejected up front. A value that toInt can't convert throws
   * instead of falling back to a default as getInt does.
   */
  public int requireInt(String key, boolean ignoreCase) throws SQLException {
    Object value = getValue(key, ignoreCase);
    if (value != null) {
      return ValueUtil.toInt(value, null);
    }
    throw ErrorFactory.create(value, "an int value");
  }

  public double requireDouble(String key) throws SQLException {
    return requireDouble(key, true);
  }
  public double requireDouble(String key, boolean ignoreCase) throws SQLException {
    Object value = getValue(key, ignoreCase);
    if (value != null) {
      return ValueUtil.toDouble(value, null, null);
    }
    throw ErrorFactory.create(value, "an int value");
  }
}
