/*
 * Serializes JSON tree nodes into a ByteBuilder stream and rebuilds them, serving as the
 * CodecHandler the builder calls back for nested values. encode writes a one-byte tag and then
 * passes the node's payload back to the builder with this codec, so children inside lists and maps
 * come through here again. decode reads that tag and wraps the payload the builder reads in the
 * matching node class. Both directions must agree on tag-to-class mapping and payload order, and a
 * value with no JSON tag is left to the builder's own format.
 */
package com.valsalia.json;

import com.valsalia.global.ByteBuilder;
import com.valsalia.global.CodecHandler;
import com.valsalia.global.HashBucketBase;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.TypedValue;

import java.sql.SQLException;

public class ObjectCodec implements CodecHandler {
   /**
    * Single shared instance; the private constructor makes getInstance the only way to obtain one.
    */
   private static ObjectCodec instance = new ObjectCodec();

   private ObjectCodec() {
   }

   public static ObjectCodec getInstance() {
      return instance;
   }

   // Writes a type tag (49-53) for JSON values; other objects are written by the builder itself.
   @Override
   public boolean encode(ByteBuilder builder, Object obj) throws SQLException {
      if (obj instanceof TypedValue) {
         builder.appendByte(((TypedValue)obj).getTypeCode());
         switch(((TypedValue)obj).getTypeCode()) {
         case 49:
            builder.appendObject(((ArrayNode)obj).items, this);
            break;
         case 50:
            builder.appendObject(((ObjectNode)obj).getEntries(), this);
            break;
         case 51:
            builder.appendObject(((ListNode)obj).getItems(), this);
            break;
         case 52:
            builder.appendObject(((ValueNode)obj).value, this);
         }
      } else if (obj instanceof PairNode) {
         PairNode pair = (PairNode)obj;
         // A pair's payload is its name followed by its value; decode reads them back in exactly
         // this order.
         builder.appendByte((byte)53);
         builder.appendObject(pair.getName(), this);
         builder.appendObject(pair.getValue(), this);
      } else {
         builder.appendObject(obj, this);
      }

      return true;
   }

   @Override
   public Object decode(byte[] data, int[] position) throws SQLException {
      // Advancing position[0] consumes the tag; the same array is passed to
      // ByteBuilder.readObject, so each nested read continues where the previous one stopped.
      switch(data[position[0]++]) {
      case 49:
         return new ArrayNode((ObjectArrayList)ByteBuilder.readObject(data, position, this));
      case 50:
         return new ObjectNode((HashBucketBase)ByteBuilder.readObject(data, position, this));
      case 51:
         return new ListNode((ObjectArrayList)ByteBuilder.readObject(data, position, this));
      case 52:
         return new ValueNode(ByteBuilder.readObject(data, position, this));
      case 53:
         String name = (String)ByteBuilder.readObject(data, position, this);
         Object value = ByteBuilder.readObject(data, position, this);
         return new PairNode(name, value);
      default:
         // Not a JSON tag: step back and let the builder read it.
         position[0]--;
         return ByteBuilder.readObject(data, position, this);
      }
   }
}
