package com.valsalia.json;

import com.valsalia.global.BigNumber;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.JsonNode;
import com.valsalia.global.ParseList;
import com.valsalia.sql.common.TypeNames;

import java.sql.SQLException;

/**
 * Writes JSON text into a StringBuffer and converts nodes to and from bytes through BinaryCodec.
 */
public class JsonCodec
{
  private static final String NULL_TEXT = "null";
  private static final String TRUE_TEXT = "true";
  private static final String FALSE_TEXT = "false";

  public static void writeArray(StringBuffer paramStringBuffer, ParseList paramParseList)
    throws SQLException
  {
    paramStringBuffer.append('[');
    if (paramParseList != null) {
      int i = 0; for (int j = paramParseList.size(); i < j; i++) {
        if (i > 0) {
          paramStringBuffer.append(',');
        }
        writeValue(paramStringBuffer, paramParseList.get(i));
      }
    }
    paramStringBuffer.append(']');
  }

  public static void writeJsonObject(StringBuffer paramStringBuffer, JsonObject paramJsonObject)
    throws SQLException
  {
    paramStringBuffer.append('{');
    if (paramJsonObject.entries != null) {
      int i = 0; for (int j = paramJsonObject.entries.size(); i < j; i++) {
        if (i > 0) {
          paramStringBuffer.append(',');
        }
        JsonPair localJsonPair = (JsonPair)paramJsonObject.entries.get(i);
        JsonNode.writeString(paramStringBuffer, localJsonPair.getName());
        paramStringBuffer.append(':');
        writeValue(paramStringBuffer, localJsonPair.getValue());
      }
    }
    paramStringBuffer.append('}');
  }

  public static void writeRecord(StringBuffer paramStringBuffer, JsonTable paramJsonTable) throws SQLException {
    paramStringBuffer.append('{');
    if (paramJsonTable.getMap() != null) {
      Object[][] arrayOfObject = { paramJsonTable.getMap().keys(), paramJsonTable.getMap().values() };
      // Row 0 holds the field names and row 1 the values, matched by index. There must be at least
      // two rows, and row 1 must be at least as long as row 0.
      Object[] arrayOfObject1 = arrayOfObject[0];
      Object[] arrayOfObject2 = arrayOfObject[1];

      for (int i = 0; i < arrayOfObject1.length; i++) {
        if (i > 0) {
          paramStringBuffer.append(',');
        }
        JsonNode.writeString(paramStringBuffer, (String)arrayOfObject1[i]);
        paramStringBuffer.append(':');
        writeValue(paramStringBuffer, arrayOfObject2[i]);
      }
    }
    paramStringBuffer.append('}');
  }

  public static void writeValue(StringBuffer paramStringBuffer, Object paramObject) throws SQLException {
    if (paramObject == null) {
      paramStringBuffer.append("null");
    } else if ((paramObject instanceof String)) {
      JsonNode.writeString(paramStringBuffer, (String)paramObject);
    } else if ((paramObject instanceof Boolean)) {
      // The Boolean's value decides whether true or false is written.
      paramStringBuffer.append(((Boolean)paramObject).booleanValue() ? "true" : "false");
    } else if ((paramObject instanceof JsonNode)) {
      if ((paramObject instanceof JsonLiteral))
        writeValue(paramStringBuffer, ((JsonLiteral)paramObject).value);
      else if ((paramObject instanceof JsonObject))
        writeJsonObject(paramStringBuffer, (JsonObject)paramObject);
      else if ((paramObject instanceof JsonTable))
        writeRecord(paramStringBuffer, (JsonTable)paramObject);
      else if ((paramObject instanceof JsonArray))
        writeArray(paramStringBuffer, ((JsonArray)paramObject).getList());
    }
    else if ((paramObject instanceof ParseList))
      writeArray(paramStringBuffer, (ParseList)paramObject);
    else if ((paramObject instanceof Number)) {
      // Long and Integer are written as whole numbers. Double and BigNumber go through
      // doubleValue, so a BigNumber keeps only double precision. Any other Number uses its
      // toString().
      if (((paramObject instanceof Long)) || ((paramObject instanceof Integer)))
        paramStringBuffer.append(((Number)paramObject).longValue());
      else if (((paramObject instanceof Double)) || ((paramObject instanceof BigNumber)))
        paramStringBuffer.append(((Number)paramObject).doubleValue());
      else
        paramStringBuffer.append(paramObject.toString());
    }
    else
      throw ErrorFactory.create(paramObject, "a json value");
  }

  public static JsonNode parse(byte[] paramArrayOfByte) throws SQLException
  {
    Object localObject = BinaryCodec.getInstance().read(paramArrayOfByte, new int[3]);

    JsonNode localJsonNode = null;
    // A decoded value that isn't a node is wrapped in a JsonLiteral. A null result stays null
    // rather than becoming a literal.
    if ((localObject instanceof JsonNode)) {
      localJsonNode = (JsonNode)localObject;
    } else if (localObject != null) {
      localJsonNode = new JsonLiteral(localObject);
    }

    return localJsonNode;
  }

  public static byte[] serialize(JsonNode paramJsonNode)
    throws SQLException
  {
    ByteWriter localByteWriter = new ByteWriter();
    BinaryCodec.getInstance().write(localByteWriter, paramJsonNode);
    return localByteWriter.toByteArray();
  }
  public static boolean isNull(JsonNode paramJsonNode) {
    // A missing node and a literal holding null both count as null.
    return (paramJsonNode == null) || (((paramJsonNode instanceof JsonLiteral)) && (((JsonLiteral)paramJsonNode).value == null));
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
