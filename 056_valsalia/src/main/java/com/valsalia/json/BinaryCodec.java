/*
 * Encodes JSON nodes and pairs into a tagged binary form and decodes them back, as the ValueCodec
 * handed to ByteWriter. Each node is written as a one-byte type code (49 object, 50 table, 51
 * array, 52 literal, 53 pair) followed by its content. That content goes through ByteWriter with
 * this codec passed along, so nested nodes come back through write and read. Any other value is
 * left to ByteWriter's own encoding.
 */
package com.valsalia.json;

import com.valsalia.global.ByteWriter;
import com.valsalia.global.HashUtil;
import com.valsalia.global.JsonNode;
import com.valsalia.global.ParseList;
import com.valsalia.global.ValueCodec;

import java.sql.SQLException;

public class BinaryCodec implements ValueCodec {
  /**
   * One shared instance; the codec keeps no fields, so it can be reused.
   */
  private static BinaryCodec INSTANCE = new BinaryCodec();
  private BinaryCodec() { }
  static protected BinaryCodec getInstance() { return INSTANCE; }

  public boolean write(ByteWriter __writer, Object __obj) throws SQLException {
    // JSON nodes and pairs are written as a type code followed by their content.
    if (__obj instanceof JsonNode) {
      __writer.writeByte(((JsonNode) __obj).getTypeCode());
      switch (((JsonNode) __obj).getTypeCode()) {
      case 49:
        __writer.writeValue(((JsonObject) __obj).entries, this);
        break;
      case 50:
        HashUtil map = ((JsonTable) __obj).getMap();
        __writer.writeValue(map, this);
        break;
      case 51:
        __writer.writeValue(((JsonArray) __obj).getList(), this);
        break;
      case 52:
        __writer.writeValue(((JsonLiteral) __obj).value, this);
        break;
      }
    } else if (__obj instanceof JsonPair) {
      JsonPair pair = (JsonPair) __obj;
      __writer.writeByte((byte) 53);
      // pair name
      __writer.writeValue(pair.getName(), this);
      // pair value
      __writer.writeValue(pair.getValue(), this);
    } else {
      __writer.writeValue(__obj, this);
    }
    return true;
  }

  public Object read(byte __data[], int[] __pos) throws SQLException {
    // The position is a one-element array, so the advance made here and by nested reads is seen by
    // the caller.
    byte rdjdl_data_type = __data[__pos[0]++];
    switch (rdjdl_data_type) {
    case 49:{
        ParseList entries = (ParseList) ByteWriter.readValue(__data, __pos, this);
        return new JsonObject(entries);
      }
    case 50:{
        HashUtil map = (HashUtil) ByteWriter.readValue(__data, __pos, this);
        return new JsonTable(map);
      }
    case 51:{
        ParseList list = (ParseList) ByteWriter.readValue(__data, __pos, this);
        return new JsonArray(list);
      }
    case 52:
      return new JsonLiteral(ByteWriter.readValue(__data, __pos, this));
    case 53:{
        // pair name (key)
        String key = (String) ByteWriter.readValue(__data, __pos, this);
        // pair value (value)
        Object value = ByteWriter.readValue(__data, __pos, this);
        return new JsonPair(key, value);
      }
    default:
      // The byte is not a JSON tag, so it is stepped back for the generic reader to read as its
      // own tag; a plain value starting with a byte from 49 to 53 would be taken as JSON here.
      --__pos[0]; // rollback the position
      return ByteWriter.readValue(__data, __pos, this);
    }
  }

}
