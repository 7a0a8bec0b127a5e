package com.valsalia.sql;

import com.valsalia.global.DataLimit;

/**
 * A DataSet whose row numbers are kept as keys; IntArrayValue.mergeWith and mergeFrom take them
 * with its indexType. Written from those callers: its kinds, which give the DataSet access, are in
 * no file.
 */
abstract class MapSet extends DataSet {

  protected DataLimit keys;

  protected MapSet(boolean shared, int indexType) {
    super(shared, indexType);
  }
}
