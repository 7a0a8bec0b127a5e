/*
 * Converts JSON values to text and to and from bytes. writeValue dispatches on the runtime type of
 * a value and recurses through writeArray, writeJsonObject and writeRecord for nested containers,
 * appending everything to one shared StringBuffer. parse and serialize hand the binary form to the
 * BinaryCodec singleton. parse wraps any decoded result that is not a node in a JsonLiteral.
 */
package com.valsalia.json;

import com.valsalia.global.BigNumber;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.JsonNode;
import com.valsalia.global.ParseList;
import com.valsalia.sql.common.TypeNames;

import java.sql.SQLException;

public class JsonCodec
{
  private static final String NULL_TEXT = "null";
  private static final String TRUE_TEXT = "true";
  private static final String FALSE_TEXT = "false";

  /**
   * A null list writes "[]". Elements are separated by bare commas with no whitespace.
   */
  public static void writeArray(StringBuffer buffer, ParseList list)
    throws SQLException
  {
    buffer.append('[');
    if (list != null) {
      int i = 0; for (int j = list.size(); i < j; i++) {
        if (i > 0) {
          buffer.append(',');
        }
        writeValue(buffer, list.get(i));
      }
    }
    buffer.append(']');
  }

  /**
   * Each JsonPair is written as a quoted name, a colon and its value, in list order; duplicate
   * names are written as they occur.
   */
  public static void writeJsonObject(StringBuffer buffer, JsonObject object)
    throws SQLException
  {
    buffer.append('{');
    if (object.entries != null) {
      int i = 0; for (int j = object.entries.size(); i < j; i++) {
        if (i > 0) {
          buffer.append(',');
        }
        JsonPair pair = (JsonPair)object.entries.get(i);
        JsonNode.writeString(buffer, pair.getName());
        buffer.append(':');
        writeValue(buffer, pair.getValue());
      }
    }
    buffer.append('}');
  }

  /**
   * Names and values come from two separate calls on the record's map and are paired by position,
   * so both arrays must come back in the same order and length.
   */
  public static void writeRecord(StringBuffer buffer, JsonTable record) throws SQLException {
    buffer.append('{');
    if (record.getMap() != null) {
      Object[][] rows = { record.getMap().keys(), record.getMap().values() };
      Object[] names = rows[0];
      Object[] values = rows[1];

      for (int i = 0; i < names.length; i++) {
        if (i > 0) {
          buffer.append(',');
        }
        JsonNode.writeString(buffer, (String)names[i]);
        buffer.append(':');
        writeValue(buffer, values[i]);
      }
    }
    buffer.append('}');
  }

  public static void writeValue(StringBuffer buffer, Object value) throws SQLException {
    if (value == null) {
      buffer.append("null");
    } else if ((value instanceof String)) {
      JsonNode.writeString(buffer, (String)value);
    } else if ((value instanceof Boolean)) {
      // The Boolean's value decides whether true or false is written.
      buffer.append(((Boolean)value).booleanValue() ? "true" : "false");
    } else if ((value instanceof JsonNode)) {
      // A JsonLiteral is unwrapped and its inner value written through this same method, so a
      // literal holding null writes null.
      if ((value instanceof JsonLiteral))
        writeValue(buffer, ((JsonLiteral)value).value);
      else if ((value instanceof JsonObject))
        writeJsonObject(buffer, (JsonObject)value);
      else if ((value instanceof JsonTable))
        writeRecord(buffer, (JsonTable)value);
      else if ((value instanceof JsonArray))
        writeArray(buffer, ((JsonArray)value).getList());
    }
    else if ((value instanceof ParseList))
      writeArray(buffer, (ParseList)value);
    else if ((value instanceof Number)) {
      // Long and Integer print as whole numbers, and Double and BigNumber go through doubleValue,
      // so Integer 5 writes 5 and Double 5 writes 5.0. Other Number types such as Float use
      // toString.
      if (((value instanceof Long)) || ((value instanceof Integer)))
        buffer.append(((Number)value).longValue());
      else if (((value instanceof Double)) || ((value instanceof BigNumber)))
        buffer.append(((Number)value).doubleValue());
      else
        buffer.append(value.toString());
    }
    else
      throw ErrorFactory.create(value, "a json value");
  }

  public static JsonNode parse(byte[] bytes) throws SQLException
  {
    Object decoded = BinaryCodec.getInstance().read(bytes, new int[3]);

    JsonNode node = null;
    // A null decode result leaves node null rather than wrapping it in a literal.
    if ((decoded instanceof JsonNode)) {
      node = (JsonNode)decoded;
    } else if (decoded != null) {
      node = new JsonLiteral(decoded);
    }

    return node;
  }

  public static byte[] serialize(JsonNode node)
    throws SQLException
  {
    ByteWriter writer = new ByteWriter();
    BinaryCodec.getInstance().write(writer, node);
    return writer.toByteArray();
  }
  /**
   * Treats both a missing node and a JsonLiteral holding null as JSON null.
   */
  public static boolean isNull(JsonNode node) {
    return (node == null) || (((node instanceof JsonLiteral)) && (((JsonLiteral)node).value == null));
  }

  public static final Object applyOperation(int paramInt1, Object paramObject, JsonNode paramJsonNode, int paramInt2, String paramString)
    throws SQLException
  {
    switch (paramJsonNode.getTypeCode()) {
    default:
      throw ErrorFactory.create(new StringBuffer().append("Can't do ").append(paramObject).append(TypeNames.getTypeName(paramInt1)).append(paramJsonNode).append(" operation").toString(), 139264);
    }
  }
}
