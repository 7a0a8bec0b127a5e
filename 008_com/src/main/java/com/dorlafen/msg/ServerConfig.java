/*
 * Stores a server's settings as entries of a JSON object and identifies a configuration by its
 * name. Equality and hashing use the exact name, while ordering ignores case.
 */
package com.dorlafen.msg;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.JsonList;
import com.dorlafen.json.JsonObject2;

public class ServerConfig extends JsonObject2 implements Comparable {
  public ServerConfig() {
  }

  /**
   * Starts from a clone of the given object's content map, not from that object's map itself.
   */
  public ServerConfig(JsonObject2 object) {
    super( (ObjectHashMap) ( (ObjectHashMap) object.getContent()).clone());
  }

  /**
   * Takes its content from the list's first element.
   */
  public ServerConfig(JsonList list) {
    super( (AbstractObjectList) list.getFirst(), true);
  }

  public String getName() {
    String result = getString("name");
    return result == null ? "" : result;
  }

  public final void setName(String name) {
    put("name", name);
  }

  public String getUrl() {
    return getString("url");
  }

  public boolean isAutoStart() {
    return getBoolean("autoStart");
  }

  public final void setAutoStart(boolean autoStart) {
    put("autoStart", autoStart);
  }

  /**
   * Also equals a String holding the same name; a missing name acts as the empty string.
   */
  @Override
  public final boolean equals(Object other) {
    if (other instanceof ServerConfig) {
      return getName().equals( ( (ServerConfig) other).getName());
    }
    else if (other instanceof String) {
      return getName().equals( (String) other);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Matches equals: hashes the name alone, as a String holding that name does.
    return getName().hashCode();
  }

  /**
   * The comparison ignores case, so Alpha and alpha compare as 0 yet are not equal. Objects of
   * other types sort before this one, because 1 is returned.
   */
  @Override
  public int compareTo(Object other) {
    if (other instanceof ServerConfig) {
      return getName().compareToIgnoreCase( ( (ServerConfig) other).getName());
    }
    else if (other instanceof String) {
      return getName().compareToIgnoreCase( (String) other);
    }
    return 1;
  }

  public boolean isLogMessage() {
    return getBoolean("logMessage");
  }

  public final void setLogMessage(boolean isLog) {
    put("logMessage", isLog);
  }

  public String getLogName() {
    return getString("logName");
  }

  public final void setLogName(String logName) {
    put("logName", logName);
  }
}
