/*
 * Pairs a DbfIndexBase with an int position set at construction.
 */
package com.valsalia.sql.dbf;

class TableRef {

  DbfIndexBase table;

  int index;

  protected TableRef(final DbfIndexBase cfo, final int txtPosition) {
    table = cfo;
    index = txtPosition;
  }

}
