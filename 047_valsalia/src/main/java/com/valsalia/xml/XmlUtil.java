package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Helpers the schema components use to write and read their state.
 */
final class XmlUtil {
  private XmlUtil() {
  }

  /** Writes a string that may be null: a presence flag, then its text. */
  static void writeString(ObjectOutputStream out, String value) throws IOException {
    out.writeBoolean(value != null);
    if (value != null)
      out.writeUTF(value);
  }

  /** Reads what writeString wrote. */
  static String readString(ObjectInputStream in) throws IOException {
    return in.readBoolean() ? in.readUTF() : null;
  }
}
