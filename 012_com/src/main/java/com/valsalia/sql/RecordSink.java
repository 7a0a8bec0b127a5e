/*
 * Callback interface with accept for each record and complete with no arguments.
 */
package com.valsalia.sql;

public interface RecordSink {
  void complete();
  void accept(Object record);
}
