/*
 * Converts values to and from Java serialization bytes held in ByteArrayBuilder buffers, and turns
 * stream and class-lookup failures into SQLExceptions. The encoding of each value is done by the
 * stream overloads of readValue and writeValue inherited from ValueCodec. The methods here only
 * open and close the object streams around a buffer or byte range. The class also holds a table of
 * integer codes and two small tests over them.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.global.ByteArrayBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;

public class ObjectSerializer extends ValueCodec {
   /**
    * isBinaryCode and isFlagBitSet test literal numbers rather than these names, so changing a
    * value here does not change their results.
    */
   public static final int CODE_65537 = 65537;
   public static final int CODE_4098 = 4098;
   public static final int CODE_4099 = 4099;
   public static final int CODE_4100 = 4100;
   public static final int CODE_8193 = 8193;
   public static final int CODE_8194 = 8194;
   public static final int CODE_8195 = 8195;
   public static final int CODE_8196 = 8196;
   public static final int CODE_8197 = 8197;
   public static final int CODE_8198 = 8198;
   public static final int CODE_8199 = 8199;
   public static final int CODE_8200 = 8200;
   public static final int CODE_8201 = 8201;
   public static final int CODE_8208 = 8208;
   public static final int CODE_8209 = 8209;
   public static final int CODE_8210 = 8210;
   public static final int CODE_8211 = 8211;
   public static final int CODE_8212 = 8212;
   public static final int CODE_8213 = 8213;
   public static final int CODE_8214 = 8214;
   public static final int CODE_8215 = 8215;
   public static final int CODE_8216 = 8216;
   public static final int CODE_8217 = 8217;
   public static final int CODE_8224 = 8224;
   public static final int CODE_8225 = 8225;
   public static final int CODE_8226 = 8226;
   public static final int CODE_8227 = 8227;
   public static final int CODE_8228 = 8228;
   public static final int CODE_8229 = 8229;
   public static final int CODE_8230 = 8230;
   public static final int CODE_8231 = 8231;
   public static final int CODE_8256 = 8256;
   public static final int CODE_8257 = 8257;
   public static final int CODE_8258 = 8258;
   public static final int CODE_8259 = 8259;
   public static final int CODE_8260 = 8260;
   public static final int CODE_8261 = 8261;
   public static final int CODE_12289 = 12289;
   public static final int CODE_16385 = 16385;
   public static final int CODE_16386 = 16386;
   public static final int CODE_16387 = 16387;
   public static final int CODE_20481 = 20481;
   public static final int CODE_20482 = 20482;
   public static final int CODE_20483 = 20483;
   public static final int CODE_20484 = 20484;
   public static final int CODE_20485 = 20485;
   public static final int CODE_20486 = 20486;
   public static final int CODE_20487 = 20487;
   public static final int CODE_20488 = 20488;
   public static final int CODE_20489 = 20489;
   public static final int CODE_20496 = 20496;
   public static final int CODE_20497 = 20497;
   public static final int CODE_20498 = 20498;
   public static final int CODE_20499 = 20499;
   public static final int CODE_20500 = 20500;
   public static final int CODE_20501 = 20501;
   public static final int CODE_20502 = 20502;
   public static final int CODE_24577 = 24577;
   public static final int CODE_28673 = 28673;
   public static final int CODE_28674 = 28674;
   public static final int CODE_32769 = 32769;
   /**
    * This is the single bit 1 << 28. Each CODE_2684354xx constant below is this bit plus a small
    * number; for example, 268435457 = 268435456 + 1. So isFlagBitSet is true for them and false
    * for every smaller code above.
    */
   private static final int FLAG_BIT_268435456 = 268435456;
   public static final int CODE_268435457 = 268435457;
   public static final int CODE_268435458 = 268435458;
   public static final int CODE_268435459 = 268435459;
   public static final int CODE_268435473 = 268435473;
   public static final int CODE_268435474 = 268435474;
   public static final int CODE_268435475 = 268435475;

   public static boolean isFlagBitSet(int code) {
      return (268435456 & code) != 0;
   }

   /**
    * Returns true for the fourteen codes listed in the switch and false for any other value,
    * including the flagged codes.
    */
   public static boolean isBinaryCode(int code) {
      switch(code) {
      case 4100:
      case 8193:
      case 8194:
      case 8196:
      case 8200:
      case 8201:
      case 8261:
      case 16387:
      case 20482:
      case 20487:
      case 20488:
      case 20489:
      case 24577:
      case 32769:
         return true;
      default:
         return false;
      }
   }

   /**
    * Deserializes the builder's content from offset 0 up to its current count.
    */
   public static Object readValue(ByteArrayBuilder buffer) throws SQLException {
      return readSerializedBytes(buffer.getBuffer(), 0, buffer.getCount());
   }

   /**
    * Reads one value from bytes[offset, offset+length). ObjectInputStream reads the stream header
    * in its constructor. An empty or truncated range therefore fails there with an IOException,
    * which is reported as a SQLException with code 393216.
    */
   public static Object readSerializedBytes(byte[] bytes, int offset, int length) throws SQLException {
      ByteArrayInputStream byteStream = null;
      ObjectInputStream objectStream = null;

      Object value;
      try {
         byteStream = new ByteArrayInputStream(bytes, offset, length);
         objectStream = new ObjectInputStream(byteStream);
         value = readValue(objectStream);
      } catch (ClassNotFoundException e) {
         throw SQLState.SQLException("Class not found: " + e.toString() + " while reading serialized object", 393216);
      } catch (IOException e) {
         throw SQLState.SQLException(e.toString() + " while reading serialized object", 393216);
      } finally {
         // Close failures are ignored so that they cannot replace the value already read or the
         // exception already being thrown.
         try {
            if (objectStream != null) {
               objectStream.close();
            }
         } catch (IOException e) {
            ;
         }

         try {
            if (byteStream != null) {
               byteStream.close();
            }
         } catch (IOException e) {
            ;
         }

      }

      return value;
   }

   /**
    * Serializes the value through the builder, used as an OutputStream. The flush pushes the
    * object stream's buffered data into the builder before the stream is closed. Any IOException
    * is reported as a failed transfer of the value into a byte[].
    */
   public static final void writeValue(ByteArrayBuilder buffer, Object value) throws SQLException {
      ObjectOutputStream objectStream = null;

      try {
         objectStream = new ObjectOutputStream(buffer);
         writeValue(objectStream, value);
         objectStream.flush();
      } catch (IOException e) {
         throw SQLState.transferValueException(value, "a byte[] object");
      } finally {
         try {
            if (objectStream != null) {
               objectStream.close();
            }
         } catch (IOException e) {
            ;
         }

      }

   }
}
