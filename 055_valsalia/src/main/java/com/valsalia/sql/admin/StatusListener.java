/*
 * Callbacks for a server being added or removed, each given its transaction callback.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.TransactionCallback;

public interface StatusListener{
  public void onServerAdded(TransactionCallback sc);
  public void onServerRemoved(TransactionCallback sc);
}
