/*
 * A JSON object node, type code 50, that keeps its members in a HashUtil map keyed by name rather
 * than in an entry list. Lookups, puts and key listing go straight to the map, and put resets the
 * node's cache after each change. It can be built empty, around an existing map, or from a parsed
 * list of JsonPair entries. Only the map is written for Java serialization.
 */
package com.valsalia.json;

import com.valsalia.global.HashUtil;
import com.valsalia.global.ParseList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * JSON object that keeps its name-value pairs in a map.
 */
public class JsonTable extends AbstractJsonObject implements Serializable {
  private static final long serialVersionUID = 0x1;

  public byte getTypeCode() { return 50; }
  public boolean equals(Object obj) {
    // A table equals another table with an equal map, or a bare map equal to its own.
    if (obj instanceof JsonTable) obj = ((JsonTable) obj).map;
    if (obj == map) return true;
    if (map != null) return map.equals(obj);
    return false;
  }

  private HashUtil map;

  public HashUtil getMap() { return map; }
  public int size() { return map.size(); }
  public Object[] keys() { return map.keys(); }
  public boolean containsKey(String key, boolean ic) { return map.containsKey(key); }
  public Object getValue(String key, boolean ic) { return getObject(key); }
  public void put(String key, Object value, boolean ic) {
    map.put(key, value);
    setCache(null);
  }
  public Object getObject(String key) { return map.get(key); }
  public String keyOf(Object value) { return (String) map.keyOf(value); }
  public Object findValue(String key, boolean ic) { return map.find(key); }
  public Object clone() {
    JsonTable _json = (JsonTable) super.clone();
    _json.map = (HashUtil) map.clone();
    return _json;
  }
  public Object deepCopy() {
    JsonTable _json = (JsonTable) super.clone();
    _json.map = (HashUtil) map.deepCopy();
    return _json;
  }

  public JsonTable() {
    this(new HashUtil(16, true));
  }
  public JsonTable(HashUtil map) {
    // The given map is kept, not copied, so later changes to it show in this table.
    this.map = map;
  }
  public JsonTable(ParseList list, boolean allowHtmlString) {
    // Each list element must be a JsonPair or the cast fails; capacity is twice the entry count,
    // e.g. 8 for 4 pairs.
    map = new HashUtil(list.size() * 2, allowHtmlString);
    for (int i = 0; i < list.size(); ++i) {
      JsonPair pair = (JsonPair) list.get(i);
      map.put(pair.getName(), pair.getValue());
    }
  }
  private void writeObject(ObjectOutputStream s) throws IOException {
    s.writeObject(map);
  }
  private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
    map = (HashUtil) s.readObject();
  }
}
