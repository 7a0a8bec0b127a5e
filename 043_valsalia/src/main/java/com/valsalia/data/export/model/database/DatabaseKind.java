package com.valsalia.data.export.model.database;

/**
 * The kinds of database the export tool converts between.
 */
public enum DatabaseKind {
  PARADOX,
  DB2
}
