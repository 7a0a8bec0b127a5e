package com.valsalia.xml;

import com.valsalia.global.AbstractObjectList;
import com.valsalia.global.RenderContext;
import com.valsalia.global.Renderable;
import com.valsalia.global.TextWriter;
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

  /**
   * Writes a sequence's value (Sequence.appendTo): a Renderable item writes itself, a list its
   * items in order with a space between them, any other item its text.
   */
  static void appendValue(RenderContext context, TextWriter out, Object value, String charset)
      throws java.sql.SQLException {
    if (value instanceof Renderable) {
      ((Renderable) value).appendTo(context, out, charset);
    } else if (value instanceof AbstractObjectList) {
      AbstractObjectList items = (AbstractObjectList) value;
      for (int i = 0; i < items.size(); i++) {
        if (i > 0)
          out.write(' ');
        appendValue(context, out, items.get(i), charset);
      }
    } else {
      out.append(String.valueOf(value));
    }
  }

  /** Reads what writeString wrote. */
  static String readString(ObjectInputStream in) throws IOException {
    return in.readBoolean() ? in.readUTF() : null;
  }
}
