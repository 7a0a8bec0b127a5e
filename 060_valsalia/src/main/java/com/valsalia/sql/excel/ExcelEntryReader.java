/*
 * Wraps a ByteArrayBuilder at an offset as a ByteRecord, adding nothing.
 */
package com.valsalia.sql.excel;

class ExcelEntryReader extends ByteRecord  {
  
    protected ExcelEntryReader(int offset,com.valsalia.global.ByteArrayBuilder r) {
        super(offset, r);
    }
    
    
}
