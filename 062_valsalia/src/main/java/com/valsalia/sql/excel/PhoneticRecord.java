/*
 * Holds a row index, a column index and a list of CellRangeAddress selections. It converts them to
 * and from a body of three 16-bit values followed by 6 bytes per selection. The no-argument
 * constructor gives fixed indices and an empty list, which serializes to 6 bytes.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;

class PhoneticRecord  extends StringRecordBase{
//---- fields ---------------------------------------------------------------
private int rowIndex;
private int colIndex;
private ObjectArrayList selections; 

protected PhoneticRecord(){
  super( 0x00EF );
  this.rowIndex   = 0;
  this.colIndex   = 55;
  this.selections = new ObjectArrayList(0);
}

protected PhoneticRecord( int sid, SerialBuffer buffer ){
  super( sid );
  this.rowIndex   = buffer.getUnsignedLittleEndian( 0, 2 );
  this.colIndex   = buffer.getUnsignedLittleEndian( 2, 2 );
  int size        = buffer.getUnsignedLittleEndian( 4, 2 );
  this.selections = new ObjectArrayList(size);
  int position = 6;
  for(int i=0; i < size; i++ ){
    int firstCol = buffer.getUnsignedLittleEndian( position, 2 );
    int lastCol  = buffer.getUnsignedLittleEndian( position + 2, 2 );
    // Rows are stored as single unsigned bytes, so they read as 0 to 255. serialize casts them
    // back to one byte each, keeping only the low 8 bits.
    int firstRow = buffer.getUnsignedByte( position + 4 );
    int lastRow  = buffer.getUnsignedByte( position + 5 );
    position += 6;
    // The arguments go in as column, row, column, row. serialize reads the values back by field
    // name, not by position.
    this.selections.add(new CellRangeAddress(firstCol,firstRow,lastCol,lastRow));
  }
}

protected byte[] serialize( WriteContext context ){
  SerialBuffer out = new SerialBuffer();
  out.appendShortLittleEndian( this.rowIndex );
  out.appendShortLittleEndian( this.colIndex );
  out.appendShortLittleEndian( this.selections.size() );
  for( int i = 0;i < selections.size(); i++ ){
    CellRangeAddress selection = ( CellRangeAddress ) selections.getElement( i );
    out.appendShortLittleEndian( selection.firstCol );
    out.appendShortLittleEndian( selection.lastCol );
    out.writeRawByte( ( byte ) selection.firstRow );
    out.writeRawByte( ( byte ) selection.lastRow );
  }
  return out.toByteArray(); 
}

}
