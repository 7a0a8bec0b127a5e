/*
 * Builds and parses frames that carry a request id and an int index array, optionally paired with
 * a payload object, with ObjectSerializer writing and reading the body.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ByteArrayBuilder;

import java.sql.SQLException;

public class IndexedMessage {
   public int requestId;
   public int[] indices;
   public Object payload;

   public IndexedMessage(int requestId, int[] indices, Object payload) {
      this.requestId = requestId;
      this.indices = indices;
      this.payload = payload;
   }

   /**
    * Frame layout is four bytes kept for the total length, a byte 1 and a byte 0, the big-endian
    * request id, then the serialized value. A 50-byte serialized body gives a total of 4+1+1+4+50
    * = 60.
    */
   public static void writeRequest(ByteArrayBuilder buffer, int requestId, int[] indices, Object payload) throws SQLException {
      buffer.reset();
      buffer.setCount(4);
      buffer.writeByte((byte)1);
      buffer.writeByte((byte)0);
      buffer.writeIntBE(requestId);
      if (payload == null) {
         ObjectSerializer.writeValue(buffer, indices);
      } else {
         ObjectSerializer.writeValue(buffer, new Object[]{indices, payload});
      }

      // Total length goes into the leading four bytes
      buffer.putIntBE(0, buffer.getCount());
   }

   /**
    * Expects the request id in the first four bytes and the serialized value after it. This is the
    * layout RemoteSession.run passes to onMessage for a tag-1 frame once the length header and the
    * two leading bytes are stripped.
    */
   public static IndexedMessage readResponse(ByteArrayBuilder buffer) throws SQLException {
      int requestId = buffer.getInt(0);
      Object value = ObjectSerializer.readSerializedBytes(buffer.getBuffer(), 4, buffer.getCount() - 4);
      Object payload = null;
      int[] indices;
      if (value instanceof int[]) {
         indices = (int[])value;
      } else {
         indices = (int[])((Object[])value)[0];
         payload = ((Object[])value)[1];
      }

      return new IndexedMessage(requestId, indices, payload);
   }
}
