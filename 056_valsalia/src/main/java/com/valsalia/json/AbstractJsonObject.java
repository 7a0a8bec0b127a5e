package com.valsalia.json;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.JsonNode;
import com.valsalia.global.ValueUtil;

import java.sql.SQLException;

/**
 * Base for JSON object nodes. The short accessors without a flag always match keys
 * case-insensitively.
 */
public abstract class AbstractJsonObject extends JsonNode
{
  public abstract int size();

  public abstract Object getValue(String paramString, boolean paramBoolean);

  public abstract Object[] keys();

  public abstract String keyOf(Object paramObject);

  public abstract void put(String paramString, Object paramObject, boolean paramBoolean);

  public abstract Object findValue(String paramString, boolean paramBoolean);

  public abstract boolean containsKey(String paramString, boolean paramBoolean);

  public void set(String paramString, Object paramObject) {
    put(paramString, paramObject, true);
  }
  public Object getObject(String paramString) {
    return getValue(paramString, true);
  }
  public Object findObject(String paramString) {
    return findValue(paramString, true);
  }
  /**
   * The sizes must match and every key here must give an equal value in the other object. A key
   * missing from the other reads as null, so it matches a null value here. With duplicate keys
   * only the first value of each is compared.
   */
  public boolean isEqualTo(AbstractJsonObject paramAbstractJsonObject, boolean paramBoolean) {
    if (size() == paramAbstractJsonObject.size()) {
      Object[] arrayOfObject = keys();
      for (int i = 0; i < arrayOfObject.length; i++) {
        Object localObject1 = getValue((String)arrayOfObject[i], paramBoolean);
        Object localObject2 = paramAbstractJsonObject.getValue((String)arrayOfObject[i], paramBoolean);
        if ((localObject1 != localObject2) && ((localObject1 == null) || !localObject1.equals(localObject2)))
          return false;
      }
      return true;
    }
    return false;
  }
  protected final void writeTo(StringBuffer paramStringBuffer) throws SQLException {
    JsonCodec.writeValue(paramStringBuffer, this);
  }
  public boolean hasKey(String paramString) {
    return containsKey(paramString, true);
  }

  public String getString(String paramString) {
    return getStringValue(paramString, null, true);
  }
  public String getStringOr(String paramString1, String paramString2) {
    return getStringValue(paramString1, paramString2, true);
  }
  /**
   * Only String, Number and Boolean values are converted. A missing key, a null value, or a nested
   * node or array returns the default.
   */
  public String getStringValue(String paramString1, String paramString2, boolean paramBoolean) {
    Object localObject = getValue(paramString1, paramBoolean);
    if ((localObject instanceof String))
      return (String)localObject;
    if ((localObject instanceof Number))
      return ((Number)localObject).toString();
    if ((localObject instanceof Boolean)) {
      return ((Boolean)localObject).toString();
    }
    return paramString2;
  }

  public int getInt(String paramString) {
    return getInt(paramString, 0, true);
  }
  public int getIntOr(String paramString, int paramInt) {
    return getInt(paramString, paramInt, true);
  }
  /**
   * A String is parsed through ValueUtil.toInt. If parsing fails it falls through to the default,
   * because a String isn't a Number. Numbers are truncated by intValue, so 3.9 gives 3.
   */
  public int getInt(String paramString, int paramInt, boolean paramBoolean) {
    Object localObject = getValue(paramString, paramBoolean);
    if ((localObject instanceof String))
      try {
        return ValueUtil.toInt(localObject, null);
      }
      catch (SQLException localSQLException) {
      }
    return (localObject instanceof Number) ? ((Number)localObject).intValue() : paramInt;
  }

  public long getLong(String paramString) {
    return getLong(paramString, 0L, true);
  }
  public long getLongOr(String paramString, long paramLong) {
    return getLong(paramString, paramLong, true);
  }
  /**
   * Same rules as getInt, with longValue truncation.
   */
  public long getLong(String paramString, long paramLong, boolean paramBoolean) {
    Object localObject = getValue(paramString, paramBoolean);
    if ((localObject instanceof String))
      try {
        return ValueUtil.toLong(localObject, null);
      }
      catch (SQLException localSQLException) {
      }
    return (localObject instanceof Number) ? ((Number)localObject).longValue() : paramLong;
  }

  public float getFloat(String paramString, float paramFloat) {
    return getFloat(paramString, paramFloat, true);
  }
  /**
   * Strings aren't parsed here: "1.5" returns the default.
   */
  public float getFloat(String paramString, float paramFloat, boolean paramBoolean) {
    Object localObject = getValue(paramString, paramBoolean);
    return (localObject instanceof Number) ? ((Number)localObject).floatValue() : paramFloat;
  }
  public boolean getBoolean(String paramString) {
    return getBoolean(paramString, false, true);
  }
  public boolean getBooleanOr(String paramString, boolean paramBoolean) {
    return getBoolean(paramString, paramBoolean, true);
  }
  /**
   * Only "true" or "false" in any case are accepted as strings. "1", "yes" and numbers return the
   * default.
   */
  public boolean getBoolean(String paramString, boolean paramBoolean1, boolean paramBoolean2) {
    Object localObject = getValue(paramString, paramBoolean2);
    if ((localObject instanceof Boolean))
      return ((Boolean)localObject).booleanValue();
    if ((localObject instanceof String)) {
      if ("true".equalsIgnoreCase((String)localObject))
        return true;
      if ("false".equalsIgnoreCase((String)localObject)) {
        return false;
      }
    }
    return paramBoolean1;
  }

  public double getDouble(String paramString, double paramDouble) {
    return getDouble(paramString, paramDouble, true);
  }
  public double getDouble(String paramString, double paramDouble, boolean paramBoolean) {
    Object localObject = getValue(paramString, paramBoolean);
    return (localObject instanceof Number) ? ((Number)localObject).doubleValue() : paramDouble;
  }

  /**
   * Returns null when the key is missing or its value isn't an array. requireElement throws
   * instead.
   */
  public JsonArray findElement(String paramString, boolean paramBoolean)
  {
    Object localObject = getValue(paramString, paramBoolean);
    return (localObject instanceof JsonArray) ? (JsonArray)localObject : null;
  }

  public JsonArray getElement(String paramString) {
    return findElement(paramString, true);
  }

  public JsonArray requireElement(String paramString) throws SQLException {
    return requireElement(paramString, true);
  }
  public JsonArray requireElement(String paramString, boolean paramBoolean) throws SQLException {
    Object localObject = getValue(paramString, paramBoolean);
    if ((localObject instanceof JsonArray)) {
      return (JsonArray)localObject;
    }
    throw ErrorFactory.create(localObject, "a json array");
  } 
  public AbstractJsonObject findObjectNode(String paramString, boolean paramBoolean) { Object localObject = getValue(paramString, paramBoolean);
    return (localObject instanceof AbstractJsonObject) ? (AbstractJsonObject)localObject : null; }

  public AbstractJsonObject getObjectNode(String paramString)
  {
    return findObjectNode(paramString, true);
  }

  public AbstractJsonObject requireObjectNode(String paramString) throws SQLException {
    return requireObjectNode(paramString, true);
  }
  public AbstractJsonObject requireObjectNode(String paramString, boolean paramBoolean) throws SQLException {
    Object localObject = getValue(paramString, paramBoolean);
    if ((localObject instanceof AbstractJsonObject)) {
      return (AbstractJsonObject)localObject;
    }
    throw ErrorFactory.create(localObject, "a json object");
  } 
  public String requireString(String paramString) throws SQLException { return requireString(paramString, true); }

  /**
   * A missing key or a null value throws here. A non-null value is converted by ValueUtil, which
   * may throw on its own.
   */
  public String requireString(String paramString, boolean paramBoolean) throws SQLException {
    Object localObject = getValue(paramString, paramBoolean);
    if (localObject != null) {
      return ValueUtil.toText(localObject, null);
    }
    throw ErrorFactory.create(localObject, "a string value");
  }

  public boolean requireBoolean(String paramString) throws SQLException {
    return requireBoolean(paramString, true);
  }
  public boolean requireBoolean(String paramString, boolean paramBoolean) throws SQLException {
    Object localObject = getValue(paramString, paramBoolean);
    if (localObject != null) {
      return ValueUtil.toBoolean(localObject, null);
    }
    throw ErrorFactory.create(localObject, "a boolean value");
  }

  public int requireInt(String paramString) throws SQLException {
    return requireInt(paramString, true);
  }
  public int requireInt(String paramString, boolean paramBoolean) throws SQLException {
    Object localObject = getValue(paramString, paramBoolean);
    if (localObject != null) {
      return ValueUtil.toInt(localObject, null);
    }
    throw ErrorFactory.create(localObject, "an int value");
  }

  public double requireDouble(String paramString) throws SQLException {
    return requireDouble(paramString, true);
  }
  public double requireDouble(String paramString, boolean paramBoolean) throws SQLException {
    Object localObject = getValue(paramString, paramBoolean);
    if (localObject != null) {
      return ValueUtil.toDouble(localObject, null, null);
    }
    throw ErrorFactory.create(localObject, "an int value");
  }
}
