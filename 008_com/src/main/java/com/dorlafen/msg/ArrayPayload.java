/*
 * Carries a client id, an int array and an optional extra value across the wire. writeRequest
 * frames them after a 4-byte length and two marker bytes, while readRequest expects the buffer to
 * start at the client id.
 */
package com.dorlafen.msg;

import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.CustomCodec;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ValueCodec;

import java.sql.SQLException;

public class ArrayPayload {
  public int clientId;

  public int[] ids;

  public Object extra;

  public ArrayPayload (int clientId, int[] ids, Object extra) {
    this.clientId = clientId;
    this.ids = ids;
    this.extra = extra;
  }

  /**
   * When extra is present, it is sent in a two-element array with the ids first, and readRequest
   * relies on that order.
   */
  public static void writeRequest (BinaryBuffer sctch, CustomCodec handler,
      int clientId, int[] ids, Object extra) throws SQLException {
    sctch.reset ();

    //reserve length
    sctch.setLength (4);
    sctch.putByte ( (byte) 1);
    sctch.putByte ( (byte) 0);

    //sessionId
    sctch.putInt (clientId);

    //write value
    if (extra == null) {
      ValueCodec.writeValue (sctch, ids, handler);
    }
    else {
      ValueCodec.writeValue (sctch, new Object[] {ids, extra}, handler);
    }

    //reset length
    sctch.putIntAt (0, sctch.getLength ());
  }

  public static ArrayPayload readRequest (BinaryBuffer buffer,
      CustomCodec handler) throws SQLException {
    int sessionId = buffer.getIntAt (0);
    MutableInt pos = new MutableInt ();
    pos.set (4);

    Object obj = ValueCodec.readValue (buffer.getBuffer (), pos, handler);
    int[] _ids;
    Object extra = null;
    // A bare int array means no extra value was sent; otherwise the value must be the two-element
    // Object array, or the casts fail.
    if (obj instanceof int[]) {
      _ids = (int[]) obj;
    }
    else {
      _ids = (int[]) ( (Object[]) obj) [0];
      extra = ( (Object[]) obj) [1];
    }
    return new ArrayPayload (sessionId, _ids, extra);
  }
}
