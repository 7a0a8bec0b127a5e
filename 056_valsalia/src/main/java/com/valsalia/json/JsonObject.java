package com.valsalia.json;

import com.valsalia.global.ParseList;
import com.valsalia.global.ValueUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Object node kept as an ordered list of JsonPair entries with linear key lookup. addEntry doesn't
 * check for an existing key, so duplicates can exist, and lookups then see only the first.
 */
public class JsonObject extends AbstractJsonObject
  implements Serializable
{
  ParseList entries;
  private static final long SERIAL_VERSION = 1L;

  public byte getTypeCode()
  {
    return 49;
  }
  /**
   * Another JsonObject is compared by its entry list. Any other argument is compared against this
   * object's list itself.
   */
  public boolean equals(Object paramObject) {
    if ((paramObject instanceof JsonObject))
      paramObject = ((JsonObject)paramObject).entries;
    if (paramObject == this.entries)
      return true;
    if (this.entries != null)
      return this.entries.equals(paramObject);
    return false;
  }
  public int size() {
    return this.entries == null ? 0 : this.entries.size();
  }
  public JsonPair getEntry(int paramInt) {
    return (JsonPair)this.entries.get(paramInt);
  }
  public void setEntry(int paramInt, JsonPair paramJsonPair) {
    this.entries.set(paramInt, paramJsonPair);
    // Every change to entries calls invalidate(null). New mutators should do the same.
    invalidate(null);
  }
  public void addEntry(String paramString, Object paramObject) {
    this.entries.add(new JsonPair(paramString, paramObject));
    invalidate(null);
  }
  public Object findValue(String paramString, boolean paramBoolean) {
    int i = indexOf(paramString, paramBoolean);
    if (i >= 0) {
      return ((JsonPair)this.entries.getItem(i)).getValue();
    }
    return null;
  }
  public boolean containsKey(String paramString, boolean paramBoolean) {
    return indexOf(paramString, paramBoolean) >= 0;
  }
  public int indexOf(String paramString, boolean paramBoolean) {
    for (int i = 0; i < size(); i++) {
      JsonPair localJsonPair = getEntry(i);
      // && binds tighter than ||, so exactly one of the two comparisons applies, chosen by the
      // flag.
      if ((paramBoolean) && (paramString.equalsIgnoreCase(localJsonPair.getName())) || (!paramBoolean) && (paramString.equals(localJsonPair.getName()))) {
        return i;
      }
    }
    return -1;
  }
  public Object[] keys() {
    Object[] arrayOfObject = new Object[size()];
    for (int i = 0; i < arrayOfObject.length; i++) {
      arrayOfObject[i] = getEntry(i).getName();
    }
    return arrayOfObject;
  }
  public Object getValue(String paramString, boolean paramBoolean) {
    int i = indexOf(paramString, paramBoolean);
    if (i >= 0) {
      JsonPair localJsonPair = getEntry(i);
      if (localJsonPair != null) {
        return localJsonPair.getValue();
      }
    }
    return null;
  }
  public String keyOf(Object paramObject) {
    for (int i = 0; i < size(); i++) {
      JsonPair localJsonPair = getEntry(i);
      if ((paramObject == localJsonPair.getValue()) || ((paramObject != null) && (paramObject.equals(localJsonPair.getValue()))))
        return localJsonPair.getName();
    }
    return null;
  }
  public void put(String paramString, Object paramObject, boolean paramBoolean) {
    int i = indexOf(paramString, paramBoolean);
    if (i >= 0) {
      // Replaces the first matching pair in place, keeping its position. With ignore-case
      // matching, the new pair takes the spelling of the key passed here.
      setEntry(i, new JsonPair(paramString, paramObject));
    } else {
      addEntry(paramString, paramObject);
    }
  }
  public Object clone() {
    JsonObject localJsonObject = (JsonObject)super.clone();
    localJsonObject.entries = ((ParseList)ValueUtil.shallowCopy(this.entries));
    return localJsonObject;
  }
  public Object deepCopy() {
    JsonObject localJsonObject = (JsonObject)super.clone();
    localJsonObject.entries = ((ParseList)ValueUtil.deepCopy(this.entries));
    return localJsonObject;
  }

  public JsonObject() {
    this(new ParseList());
  }
  /**
   * entries may be null through this constructor. size() then reports 0, but the add, set and get
   * methods would throw.
   */
  public JsonObject(ParseList paramParseList) {
    this.entries = paramParseList;
  }
  private void writeEntries(ObjectOutputStream paramObjectOutputStream) throws IOException {
    paramObjectOutputStream.writeObject(this.entries);
  }
  private void readEntries(ObjectInputStream paramObjectInputStream) throws IOException, ClassNotFoundException {
    this.entries = ((ParseList)paramObjectInputStream.readObject());
  }
}
