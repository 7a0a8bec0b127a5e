package com.valsalia.sql.dbf;

/**
 * A leading part of an open index's key, which DBFIndex registers beside the whole keys so that a
 * search on that part alone can use the index: the index, and the byte length of the part.
 */
class KeyRef {

  final DbfIndexBase index;

  final int length;

  KeyRef(DbfIndexBase index, int length) {
    this.index = index;
    this.length = length;
  }
}
