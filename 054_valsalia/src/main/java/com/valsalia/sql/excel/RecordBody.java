/*
 * Abstract base whose subclasses fill a supplied buffer through fillBody, given the workbook.
 */
package com.valsalia.sql.excel;

abstract class RecordBody
    extends AbstractRecord {
  protected RecordBody(int i) {
    super(i);
  }

  protected abstract void fillBody(com.valsalia.global.ByteArrayBuffer wb,
                                   BiffWorkbook cnxt);
}
