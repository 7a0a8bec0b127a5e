/*
 * Encodes values into a ByteBuilder as a one-byte type tag followed by a payload, and decodes them
 * again by switching on that tag. writeValue tries its built-in cases in a fixed order: byte data,
 * null, strings, numbers, booleans, dates, JSON nodes, arrays and collections. Containers recurse
 * with the same hook. Anything left goes to the hook, then to SerializerRegistry for ByteSource
 * values, and last to Java serialization. readValue reads the tag at the cursor and then the
 * payload for that tag. It recurses for containers and hands unknown tags to the hook and the
 * registry, so nested reads must share one ByteCursor.
 */
package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

public class ValueCodec {
   /**
    * Looks up a field declared directly on cls, since getDeclaredField does not search
    * superclasses, and turns off access checks only when they are still on. A missing name throws
    * NoSuchFieldException.
    */
   public static Field accessField(Class cls, String fieldName) throws NoSuchFieldException, SecurityException {
      Field f = cls.getDeclaredField(fieldName);
      if (!f.isAccessible()) {
         f.setAccessible(true);
      }

      return f;
   }

   /**
    * Encodes with no hook, so values outside the built-in cases go straight to SerializerRegistry
    * or to Java serialization.
    */
   public static final void writeValue(ByteBuilder out, Object value) throws SQLException {
      writeValue(out, value, (ValueHook)null);
   }

   /**
    * Appends one encoded value to out. start is the length on entry. The fixed-width branches size
    * out to start plus tag and payload and then write into the buffer directly. Every handled
    * branch returns, so only unmatched values reach the fallback at the end.
    */
   public static final void writeValue(ByteBuilder out, Object value, ValueHook hook) throws SQLException {
      int start = out.getCount();

      // Raw bytes use tag 15 and are read back through ByteBuilder.readByteArray.
      if (value instanceof byte[]) {
         out.appendByte((byte)15);
         ByteBuilder.writeByteArray(out, (byte[])value);
         return;
      }
      // Only the used bytes, 0 to getCount, are written, under the same tag 15 as a byte array. An
      // empty builder is written as the null tag 2, so it decodes as null.
      if (value instanceof ByteBuilder) {
         ByteBuilder sb = (ByteBuilder)value;
         if (sb.getCount() == 0) {
            out.appendByte((byte)2);
         } else {
            out.appendByte((byte)15);
            ByteBuilder.writeByteArrayRange(out, sb.getBuffer(), 0, sb.getCount());
         }
         return;
      }
      if (value == null) {
         out.appendByte((byte)2);
         return;
      }
      // Strings use tag 51 and are read back through ByteBuilder.readString.
      if (value instanceof String) {
         String s = (String)value;
         out.appendByte((byte)51);
         ByteBuilder.writeString(out, s);
         return;
      }
      // Number subtypes that none of the checks below matches, BigInteger for example, drop out of
      // this branch and reach the fallback at the end.
      if (value instanceof Number) {
         // Integer and Long go through the compact writers; this method adds no tag byte of its
         // own for them.
         if (value instanceof Integer) {
            out.writeCompactInt((Integer)value);
            return;
         }
         if (value instanceof Double) {
            // The long from Equality.doubleBits follows tag 5 as eight bytes, and case 5 reads it
            // back with ByteBuilder.readDouble.
            long v = Equality.doubleBits((Double)value);

            out.setLength(start + 9);
            byte[] buf = out.getBuffer();
            buf[start++] = 5;
            ByteUtils.writeLong(v, buf, start, 8);
            return;
         }
         if (value instanceof Long) {
            out.writeCompactLong((Long)value);
            return;
         }
         if (value instanceof Short) {
            short v = (Short)value;

            // Tag 9, then the high and low bytes. For example 0x1234 becomes 9, 0x12, 0x34, and
            // case 9 rebuilds it from those two bytes.
            out.setLength(start + 3);
            byte[] buf = out.getBuffer();
            buf[start++] = 9;
            buf[start++] = (byte)(v >>> 8);
            buf[start++] = (byte)v;
            return;
         }
         if (value instanceof Byte) {
            // Tag 10 plus the byte itself.
            out.setLength(start + 2);
            byte[] buf = out.getBuffer();
            buf[start++] = 10;
            buf[start++] = (Byte)value;
            return;
         }
         if (value instanceof Float) {
            // Tag 12 then the four bytes of Float.floatToIntBits, which case 12 reads back with
            // ByteUtils.readFloat.
            int v = Float.floatToIntBits((Float)value);

            out.setLength(start + 5);
            byte[] buf = out.getBuffer();
            buf[start++] = 12;
            ByteUtils.writeInt(v, buf, start, 4);
            return;
         }
         if (value instanceof BigDecimal) {
            // The two named kinds are tested first so each keeps its own tag. Any other BigDecimal
            // is stored as its toString text under tag 27 and parsed again by
            // Equality.parseBigDecimal.
            if (value instanceof PlainBigDecimal) {
               out.appendByte((byte)53);
               ByteBuilder.writeString(out, value.toString());
            } else if (value instanceof ScaledDecimal) {
               ScaledDecimal sd = (ScaledDecimal)value;
               // Tag 52 holds the double, the text and the scale in that order, and case 52 must
               // read them in the same order.
               out.appendByte((byte)52);
               out.writeDouble(sd.value);
               ByteBuilder.writeString(out, sd.text);
               out.writeCompactInt(sd.scale);
            } else {
               out.appendByte((byte)27);
               ByteBuilder.writeString(out, value.toString());
            }
            return;
         }
         // TimestampValue is handled inside the Number branch, as tag 54 plus its eight-byte
         // value.
         if (value instanceof TimestampValue) {
            long v = ((TimestampValue)value).getValue();

            out.setLength(start + 9);
            byte[] buf = out.getBuffer();
            buf[start++] = 54;
            ByteUtils.writeLong(v, buf, start, 8);
            return;
         }
      } else if (value instanceof Boolean) {
         // A boolean is only its tag: 19 for true, 20 for false.
         out.setLength(start + 1);
         out.getBuffer()[start] = (Boolean)value ? (byte)19 : (byte)20;
         return;
      } else if (value instanceof Date) {
         // java.sql.Date, Timestamp and Time all extend java.util.Date, so they are told apart
         // here. A plain java.util.Date also gets tag 8 and decodes through the Timestamp case.
         int tag = 0;
         if (value instanceof java.sql.Date) {
            tag = 7;
         } else if (value instanceof Timestamp) {
            tag = 8;
         } else if (value instanceof Time) {
            tag = 13;
         } else {
            tag = 8;
         }

         // The chain above always sets tag to 7, 8 or 13, so this block runs for every Date and
         // writes getTime after the tag.
         if (tag > 0) {
            long v = ((Date)value).getTime();
            out.setLength(start + 9);
            byte[] buf = out.getBuffer();
            buf[start++] = (byte)tag;
            ByteUtils.writeLong(v, buf, start, 8);
            return;
         }
      } else {
         // A JSON node supplies its own type code as the tag, then writes its body and passes the
         // hook on for nested values.
         if (value instanceof com.dorlafen.json.JsonValue) {
            com.dorlafen.json.JsonValue node = (com.dorlafen.json.JsonValue)value;
            out.appendByte(node.getTypeCode());
            node.writeTo(out, hook);
            return;
         }
         // The count goes out as a compact int, and the buffer's used bytes are copied after it;
         // this branch writes no tag byte of its own.
         if (value instanceof SizedBuffer) {
            SizedBuffer sized = (SizedBuffer)value;
            out.writeCompactInt(sized.count);
            int pos = out.getCount();
            out.setLength(pos + sized.buffer.getCount());
            System.arraycopy(sized.buffer.getBuffer(), 0, out.getBuffer(), pos, sized.buffer.getCount());
            return;
         }
         // The class must match exactly. String[] gets tag 41 and Object[] gets tag 18, while
         // other reference arrays such as Integer[] match neither and reach the fallback. Elements
         // are written recursively, so a null element becomes tag 2.
         if (value.getClass().equals(String[].class)) {
            String[] items = (String[])value;
            out.appendByte((byte)41);
            out.writeCompactInt(items.length);

            for(int i = 0; i < items.length; ++i) {
               writeValue(out, items[i], hook);
            }
            return;
         }
         if (value.getClass().equals(Object[].class)) {
            Object[] items = (Object[])value;
            out.appendByte((byte)18);
            out.writeCompactInt(items.length);

            for(int i = 0; i < items.length; ++i) {
               writeValue(out, items[i], hook);
            }
            return;
         }
         // Primitive arrays write a tag, a compact length, then each element. int[] uses compact
         // ints under tag 50, unlike the fixed-width layout that case 17 reads.
         if (value instanceof int[]) {
            int[] a = (int[])value;
            out.appendByte((byte)50);
            out.writeCompactInt(a.length);

            for(int i = 0; i < a.length; ++i) {
               out.writeCompactInt(a[i]);
            }
            return;
         }
         // Float and double elements are stored as bit patterns through the compact int and long
         // writers. Reading mirrors this with intBitsToFloat and longBitsToDouble.
         if (value instanceof float[]) {
            float[] a = (float[])value;
            out.appendByte((byte)43);
            out.writeCompactInt(a.length);

            for(int i = 0; i < a.length; ++i) {
               out.writeCompactInt(Float.floatToIntBits(a[i]));
            }
            return;
         }
         if (value instanceof long[]) {
            long[] a = (long[])value;
            out.appendByte((byte)40);
            out.writeCompactInt(a.length);

            for(int i = 0; i < a.length; ++i) {
               out.writeCompactLong(a[i]);
            }
            return;
         }
         if (value instanceof double[]) {
            double[] a = (double[])value;
            out.appendByte((byte)42);
            out.writeCompactInt(a.length);

            for(int i = 0; i < a.length; ++i) {
               out.writeCompactLong(Double.doubleToLongBits(a[i]));
            }
            return;
         }
         if (value instanceof char[]) {
            char[] a = (char[])value;
            out.appendByte((byte)16);
            out.writeCompactInt(a.length);
            // Two big-endian bytes per char follow the count; 'A' (0x0041) becomes 0x00, 0x41.
            int pos = out.getCount();
            out.setLength(pos + a.length * 2);
            byte[] buf = out.getBuffer();

            for(int i = 0; i < a.length; ++i) {
               buf[pos++] = (byte)(a[i] >>> 8);
               buf[pos++] = (byte)a[i];
            }
            return;
         }
         // Tag 11 then the char's high and low bytes, the same layout as Short.
         if (value instanceof Character) {
            char c = (Character)value;
            out.setLength(start + 3);
            byte[] buf = out.getBuffer();
            buf[start++] = 11;
            buf[start++] = (byte)(c >>> 8);
            buf[start++] = (byte)c;
            return;
         }
         // Any AbstractObjectList becomes tag 21 with its size and elements, and case 21 always
         // builds an ObjectArrayList.
         if (value instanceof AbstractObjectList) {
            AbstractObjectList seq = (AbstractObjectList)value;
            out.appendByte((byte)21);
            out.writeCompactInt(seq.size());

            for(int i = 0; i < seq.size(); ++i) {
               writeValue(out, seq.get(i), hook);
            }
            return;
         }
         if (value instanceof ObjectHashMap) {
            ObjectHashMap map = (ObjectHashMap)value;
            // The layout is tag 22, the entry count, one case-insensitivity flag byte, then each
            // key followed by its value. Case 22 reads them in that order.
            out.appendByte((byte)22);
            out.writeCompactInt(map.size());
            out.appendByte(map.isCaseInsensitive() ? (byte)1 : 0);
            Object[][] entries = map.keysAndValues();
            Object[] keys = entries[0];
            Object[] values = entries[1];

            for(int i = 0; i < keys.length; ++i) {
               writeValue(out, keys[i], hook);
               writeValue(out, values[i], hook);
            }
            return;
         }
         // Holds count() entries; each is an int key as a compact int followed by its encoded
         // value.
         if (value instanceof IntHashMap) {
            IntHashMap map = (IntHashMap)value;
            out.appendByte((byte)24);
            out.writeCompactInt(map.count());
            int[] key = map.keys();

            for(int i = 0; i < key.length; ++i) {
               out.writeCompactInt(key[i]);
               writeValue(out, map.get(key[i]), hook);
            }
            return;
         }
         // Same shape as ObjectHashMap, but the flag byte is the compare mode and the values are
         // compact ints.
         if (value instanceof ObjectIntHashMap) {
            ObjectIntHashMap map = (ObjectIntHashMap)value;
            out.appendByte((byte)25);
            out.writeCompactInt(map.size());
            out.appendByte(map.isCompareMode() ? (byte)1 : 0);
            Object[] items = map.keys();

            for(int i = 0; i < items.length; ++i) {
               writeValue(out, items[i], hook);
               out.writeCompactInt(map.get(items[i]));
            }
            return;
         }
         // Keys and values are both plain compact ints, so no nested tags appear.
         if (value instanceof IntIntHashMap) {
            IntIntHashMap map = (IntIntHashMap)value;
            out.appendByte((byte)26);
            out.writeCompactInt(map.size());
            int[] key = map.keys();

            for(int i = 0; i < key.length; ++i) {
               out.writeCompactInt(key[i]);
               out.writeCompactInt(map.get(key[i]));
            }
            return;
         }
         // Tag 23: each key from keys() followed by its mapped value, and case 23 rebuilds the
         // tree through put.
         if (value instanceof RedBlackTreeMap) {
            RedBlackTreeMap map = (RedBlackTreeMap)value;
            out.appendByte((byte)23);
            out.writeCompactInt(map.size());
            Object[] items = map.keys();

            for(int i = 0; i < items.length; ++i) {
               writeValue(out, items[i], hook);
               writeValue(out, map.get(items[i]), hook);
            }
            return;
         }
      }

      // The fallback for anything unmatched. The hook tries first and returns true when it wrote
      // the value. Otherwise a ByteSource is offered to SerializerRegistry, and Java serialization
      // is used only if both decline.
      if ((hook == null || !hook.writeValue(out, (Object[])null, value)) && (!(value instanceof ByteSource) || !SerializerRegistry.writeTo(out, (ByteSource)value))) {
         out.appendByte((byte)1);
         ++start;
         // reserve four bytes for the length, filled in once the object is serialized
         out.setLength(start + 4);
         ObjectOutputStream oos = null;

         try {
            // ByteBuilder is passed as the OutputStream here, so the serialized bytes are appended
            // after the reserved length slot.
            oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.flush();
         } catch (IOException e) {
            throw CodecExceptions.forValue(value, "a byte[] object");
         } finally {
            try {
               if (oos != null) {
                  oos.close();
               }
            } catch (IOException ignored) {
            }

         }

         // The length excludes its own four bytes. If start is 11 after the tag and out ends at
         // 115, the stream is 115 - 11 - 4 = 100 bytes.
         ByteUtils.writeInt(out.getCount() - start - 4, out.getBuffer(), start, 4);
      }

   }

   /**
    * Decodes with a new ByteCursor. The overloads that take a cursor are the way to read several
    * values in sequence.
    */
   public static Object readValue(ByteBuilder data) throws SQLException {
      return readValue(data.getBuffer(), new ByteCursor());
   }

   public static Object readValue(byte[] data) throws SQLException {
      return readValue(data, new ByteCursor());
   }

   public static final Object readValue(ByteBuilder data, ValueHook hook) throws SQLException {
      return readValue(data.getBuffer(), new ByteCursor(), hook);
   }

   public static final Object readValue(ByteBuilder data, ByteCursor cursor, ValueHook hook) throws SQLException {
      return readValue(data.getBuffer(), cursor, hook);
   }

   /**
    * The encoded value must be a non-null Number, or the cast or the intValue call throws.
    */
   public static final int readInt(ByteBuilder data, ByteCursor cursor, ValueHook hook) throws SQLException {
      return ((Number)readValue(data.getBuffer(), cursor, hook)).intValue();
   }

   public static Object readValue(byte[] data, ByteCursor cursor) throws SQLException {
      return readValue(data, cursor, (ValueHook)null);
   }

   /**
    * Reads the tag at the cursor, then the payload for that tag. Container cases call back into
    * this method with the same cursor, so elements are decoded in the order they were written.
    */
   public static Object readValue(byte[] data, ByteCursor cursor, ValueHook hook) throws SQLException {
      byte type = data[cursor.position()];
      switch (type) {
         case 1: {
            // The stream is bounded to exactly len bytes, so ObjectInputStream cannot run into the
            // next value.
            int len = ByteBuilder.readFixedInt(data, cursor, 4);
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;

            Object result;
            try {
               bais = new ByteArrayInputStream(data, cursor.advance(len), len);
               ois = new ObjectInputStream(bais);
               result = ois.readObject();
            } catch (ClassNotFoundException e) {
               throw ErrorFactory.create("Class not found: " + e.toString() + " while reading serialized object", 393216);
            } catch (IOException e) {
               throw ErrorFactory.create(e.toString() + " while reading serialized object", 393216);
            } finally {
               try {
                  if (ois != null) {
                     ois.close();
                  }
               } catch (IOException ignored) {
               }

               try {
                  if (bais != null) {
                     bais.close();
                  }
               } catch (IOException ignored) {
               }

            }

            return result;
         }
         case 2:
            return null;
         case 3:
            // Tag 3 carries a separate byte in which any non-zero value means true. writeValue
            // itself emits only the payload-free tags 19 and 20.
            return data[cursor.position()] != 0 ? Boolean.TRUE : Boolean.FALSE;
         case 4:
            return Equality.boxInt(ByteBuilder.readFixedInt(data, cursor, 4));
         case 5:
            return StreamUtil.fromDouble(ByteBuilder.readDouble(data, cursor));
         case 6:
            return Long.valueOf(ByteBuilder.readLong(data, cursor));
         case 7:
            return StreamUtil.toDate(ByteBuilder.readLong(data, cursor));
         case 8:
            return StreamUtil.toTimestamp(ByteBuilder.readLong(data, cursor));
         case 9:
            // Two big-endian bytes, the layout writeValue uses for Short and Character.
            return new Short((short)ByteUtils.readInt(data, cursor.advance(2), 2));
         case 10:
            return new Byte(data[cursor.position()]);
         case 11:
            return new Character((char)ByteUtils.readInt(data, cursor.advance(2), 2));
         case 12:
            return new Float(ByteUtils.readFloat(data, cursor.advance(4)));
         case 13:
            return new Time(ByteBuilder.readLong(data, cursor));
         // Tag 14 holds a four-byte length and UTF-8 bytes, whereas writeValue writes strings
         // under tag 51.
         case 14: {
            int len = ByteBuilder.readFixedInt(data, cursor, 4);
            return StringCodec.decode(data, cursor.advance(len), len, "UTF-8");
         }
         case 15:
            return ByteBuilder.readByteArray(data, cursor);
         case 16: {
            char[] cs = new char[ByteBuilder.readCompactInt(data, cursor)];

            for(int i = 0; i < cs.length; ++i) {
               cs[i] = (char)ByteUtils.readInt(data, cursor.advance(2), 2);
            }

            return cs;
         }
         case 17: {
            // Tag 17 uses a three-byte count and four-byte elements, unlike the compact layout of
            // tag 50.
            int[] a = new int[ByteBuilder.readFixedInt(data, cursor, 3)];

            for(int i = 0; i < a.length; ++i) {
               a[i] = ByteBuilder.readFixedInt(data, cursor, 4);
            }

            return a;
         }
         case 18: {
            int len = ByteBuilder.readCompactInt(data, cursor);
            Object[] value = new Object[len];

            for(int i = 0; i < value.length; ++i) {
               value[i] = readValue(data, cursor, hook);
            }

            return value;
         }
         case 19:
            return Boolean.TRUE;
         case 20:
            return Boolean.FALSE;
         case 21: {
            int len = ByteBuilder.readCompactInt(data, cursor);
            // The list is created at full size and filled by set, so every slot from 0 to len - 1
            // is assigned.
            ObjectArrayList value = ObjectArrayList.ofSize(len);

            for(int i = 0; i < len; ++i) {
               value.set(i, readValue(data, cursor, hook));
            }

            return value;
         }
         case 22: {
            int len = ByteBuilder.readCompactInt(data, cursor);
            // The byte after the count is the case-insensitivity flag, so it is read before any
            // entry.
            ObjectHashMap value = new ObjectHashMap(len, data[cursor.position()] != 0);

            for(int i = 0; i < len; ++i) {
               // Java evaluates the key argument before the value, which matches the
               // key-then-value write order.
               value.put(readValue(data, cursor, hook), readValue(data, cursor, hook));
            }

            return value;
         }
         case 23: {
            int len = ByteBuilder.readCompactInt(data, cursor);
            RedBlackTreeMap value = new RedBlackTreeMap();

            for(int i = 0; i < len; ++i) {
               value.put(readValue(data, cursor, hook), readValue(data, cursor, hook));
            }

            return value;
         }
         case 24: {
            int len = ByteBuilder.readCompactInt(data, cursor);
            IntHashMap value = new IntHashMap(len);

            for(int i = 0; i < len; ++i) {
               value.put(ByteBuilder.readCompactInt(data, cursor), readValue(data, cursor, hook));
            }

            return value;
         }
         case 25: {
            int len = ByteBuilder.readCompactInt(data, cursor);
            // The flag byte after the count is the compare-mode setting.
            ObjectIntHashMap value = new ObjectIntHashMap(len, data[cursor.position()] != 0);

            for(int i = 0; i < len; ++i) {
               value.put(readValue(data, cursor, hook), ByteBuilder.readCompactInt(data, cursor));
            }

            return value;
         }
         case 26: {
            int len = ByteBuilder.readCompactInt(data, cursor);
            IntIntHashMap value = new IntIntHashMap(len);

            for(int i = 0; i < len; ++i) {
               value.put(ByteBuilder.readCompactInt(data, cursor), ByteBuilder.readCompactInt(data, cursor));
            }

            return value;
         }
         case 27:
            // Tag 27 text is parsed through Equality.parseBigDecimal.
            return Equality.parseBigDecimal(ByteBuilder.readString(data, cursor));
         case 40: {
            long[] a = new long[ByteBuilder.readCompactInt(data, cursor)];

            for(int i = 0; i < a.length; ++i) {
               a[i] = ByteBuilder.decodeCompactLong(data, cursor);
            }

            return a;
         }
         case 41: {
            String[] a = new String[ByteBuilder.readCompactInt(data, cursor)];

            for(int i = 0; i < a.length; ++i) {
               a[i] = (String)readValue(data, cursor, hook);
            }

            return a;
         }
         case 42: {
            double[] a = new double[ByteBuilder.readCompactInt(data, cursor)];

            for(int i = 0; i < a.length; ++i) {
               a[i] = Double.longBitsToDouble(ByteBuilder.decodeCompactLong(data, cursor));
            }

            return a;
         }
         case 43: {
            float[] a = new float[ByteBuilder.readCompactInt(data, cursor)];

            for(int i = 0; i < a.length; ++i) {
               a[i] = Float.intBitsToFloat(ByteBuilder.readCompactInt(data, cursor));
            }

            return a;
         }
         // These six tags share one layout: the cursor skips one byte and a compact int follows,
         // which is returned boxed.
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
         case 49:
            cursor.skip();
            return Equality.boxInt(ByteBuilder.readCompactInt(data, cursor));
         case 50: {
            int[] a = new int[ByteBuilder.readCompactInt(data, cursor)];

            for(int i = 0; i < a.length; ++i) {
               a[i] = ByteBuilder.readCompactInt(data, cursor);
            }

            return a;
         }
         case 51:
            return ByteBuilder.readString(data, cursor);
         case 52:
            // Arguments are evaluated left to right, so the double, the text and the scale are
            // read in the order writeValue wrote them.
            return new ScaledDecimal(ByteBuilder.readDouble(data, cursor), ByteBuilder.readString(data, cursor), ByteBuilder.readCompactInt(data, cursor));
         case 53:
            return new PlainBigDecimal(ByteBuilder.readString(data, cursor));
         case 54:
            return new TimestampValue(ByteBuilder.readLong(data, cursor));
         default: {
            // other tags are left to the hook and then to the serializer registry
            cursor.skip();
            Object serializableValue;
            if (hook != null) {
               serializableValue = hook.readValue(data, cursor);
               // ByteBuilder.LOCK is the sentinel for data the reader did not recognise, so the
               // registry gets a turn.
               if (serializableValue == ByteBuilder.LOCK) {
                  serializableValue = SerializerRegistry.readValue(data, cursor);
               }
            } else {
               serializableValue = SerializerRegistry.readValue(data, cursor);
            }

            // If the registry also returns the sentinel, the tag is unknown and decoding stops
            // with an error.
            if (serializableValue == ByteBuilder.LOCK) {
               throw ErrorFactory.create("Unknown data while reading serialized object", 139264);
            } else {
               return serializableValue;
            }
         }
      }
   }
}
