package com.dorlafen.global;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * The base of the JSON values: each writes its own JSON text, which is kept until the value
 * changes.
 */
public abstract class JsonBase implements DeepCopyable, Cloneable, Serializable {
  private static final long serialVersionUID = 1L;
  private transient String cache;

  /** The type tag of the value kind. */
  public abstract byte typeCode();

  protected abstract void appendJson(StringBuffer buff) throws SQLException;

  protected void setCache(String text) {
    this.cache = text;
  }

  public String toJson() throws SQLException {
    if (this.cache == null) {
      StringBuffer buff = new StringBuffer();
      appendJson(buff);
      this.cache = buff.toString();
    }
    return this.cache;
  }

  @Override
  public String toString() {
    try {
      return toJson();
    } catch (SQLException e) {
      return e.getMessage();
    }
  }

  @Override
  public Object clone() {
    try {
      JsonBase copy = (JsonBase) super.clone();
      copy.cache = null;
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }

  /** Appends text as a JSON string: quoted, with quotes, backslashes and controls escaped. */
  public static void appendQuoted(StringBuffer buff, String text) {
    buff.append('"');
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '"': buff.append("\\\""); break;
        case '\\': buff.append("\\\\"); break;
        case '\n': buff.append("\\n"); break;
        case '\r': buff.append("\\r"); break;
        case '\t': buff.append("\\t"); break;
        case '\b': buff.append("\\b"); break;
        case '\f': buff.append("\\f"); break;
        default:
          if (c < 0x20) {
            String hex = Integer.toHexString(c);
            buff.append("\\u");
            for (int k = hex.length(); k < 4; k++)
              buff.append('0');
            buff.append(hex);
          } else {
            buff.append(c);
          }
      }
    }
    buff.append('"');
  }
}
