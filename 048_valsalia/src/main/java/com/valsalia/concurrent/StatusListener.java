package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Receives an event from a stream it handed out: NotifyingByteStream and NotifyingCharStream
 * call onEvent(1, contents) when they are closed, and the owner (ByteBlob) takes the contents.
 */
public interface StatusListener {

  void onEvent(int type, Object dataObject) throws SQLException;
}
