/*
 * Adds nothing to RawRecord; the opcode and body buffer pass straight through.
 */
package com.valsalia.sql.excel;

class RawDataRecord
    extends RawRecord {
  protected RawDataRecord(int opcode, com.valsalia.global.ByteArrayBuffer bodyBuff) {
    super(opcode, bodyBuff);
  }
}
