/*
 * Holds a coded payload and writes one framed message: a 4-byte total length, a header-length
 * byte, the header, the code, the sequence and the encoded payload. If encoding the payload
 * throws, the SQLException itself is encoded after whatever was already written. A second failure
 * is ignored, and the length is still patched in.
 */
package com.dorlafen.msg;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.ValueCodec;

import java.sql.SQLException;

public class MessagePacket {
  public static final byte TYPE_NEW = 1;

  public static final byte TYPE_DO = 2;

  public byte type = TYPE_NEW;

  public int code;

  public Object payload;

  public int sequence;

  public MessagePacket (int code, Object payload) {
    this.code = code;
    this.payload = payload;
  }

  public static void writeMessage (byte[] header, int code, int sequence,
      Object payload, BinaryBuffer buffer, CustomCodec customCodec) {
    buffer.reset ();
    buffer.setLength (4);
    buffer.putByte ( (byte) header.length);
    buffer.write (header);
    buffer.putInt (code);
    buffer.putInt (sequence);
    try {
      ValueCodec.writeValue (buffer, payload, customCodec);
    }
    catch (SQLException ex) {
      try {
        ValueCodec.writeValue (buffer, ex, customCodec);
      }
      catch (SQLException ex1) {
      }
    }
    buffer.putIntAt (0, buffer.getLength ());
  }
}
