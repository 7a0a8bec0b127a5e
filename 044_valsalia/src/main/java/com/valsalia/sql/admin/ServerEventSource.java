/*
 * Registers and unregisters callbacks that receive server events.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.TransactionCallback;

public interface ServerEventSource {
  void addListener(TransactionCallback r);
  void removeListener(TransactionCallback r);

}
