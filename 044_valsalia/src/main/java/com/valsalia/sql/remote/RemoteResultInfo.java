/*
 * Plain holder for result column identifiers, a name and a transient concurrency setting.
 */
package com.valsalia.sql.remote;

import com.valsalia.sql.common.ObjectIdentifier;

public class RemoteResultInfo {
  ObjectIdentifier[] columns;
  String name;
  transient int concurrency = java.sql.ResultSet.CONCUR_READ_ONLY;
}
