/*
 * Describes an endpoint that sends coded frames and exposes its byte array, codec handler and the
 * ProtocolConnection bound to it.
 */
package com.dorlafen.msg;

import com.dorlafen.global.CustomCodec;

import java.sql.SQLException;

public interface Channel {
  byte[] getBytes();

  CustomCodec getHandler();

  void sendFrame(byte header, int code, int sequence, byte[] bytes, int offset,
                 int length) throws SQLException;

  ProtocolConnection getSession() throws SQLException;

  void setSession(ProtocolConnection session);
}
