/*
 * Clause of kind 6 holding the TableInfo and IntHashMap passed to its constructor.
 */
package com.valsalia.sql;

class ConnectionRef extends Clause {
protected com.valsalia.sql.common.TableInfo connection;
protected com.valsalia.global.IntHashMap owner;
protected ConnectionRef(com.valsalia.sql.common.TableInfo user, com.valsalia.global.IntHashMap owner) {
  kind = 6;
  this.connection = user;
  this.owner = owner;
}
}
