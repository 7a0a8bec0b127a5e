/*
 * Reads and writes the note record, id 28, in two layouts chosen by context.isBiff8(). The reading
 * constructor parses row, column and text from a record body. The writing constructor takes them
 * from the caller and the context. writeBody emits the record header and body into a builder, then
 * back-patches each record's length once its size is known. Older-layout text is written in chunks
 * of at most 2048 bytes, and each extra record is marked by row 65535.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class NoteRecord
extends AbstractDataRecord
{
  protected int row;
  protected int column;
  private static final int MAX_TEXT_CHUNK = 2048;
  protected static final int NO_ID = 65535;
  protected int shapeId;
  protected Object text;

  protected NoteRecord(int rid, ByteArrayBuilder data, BiffContext context)
    throws SQLException
  {
    super(rid);
    
    this.row = data.readInt(0, 2);
    this.column = data.readInt(2, 2);
    if (context.isBiff8()) {
      this.shapeId = data.readInt(6, 2);
      int len = data.readInt(8, 2);
      // BIFF8 text longer than 1024 is refused with an SQLException rather than read.
      if (len > 1024) {
    	  throw SQLState.SQLException("It doesn't support too long note for Note record.", 40960);
      }
      this.text = BiffStrings.readString(data.getBuffer(), 10, len);
    }
    else {
      int len = data.readInt(4, 2);
      // Long or continued text is kept as its length plus the raw bytes
      if ((len > 2048) || (this.row == 65535)) {
        this.text = new Object[] { new Integer(len), ArrayUtil.subArray(data.getBuffer(), 6, data.size() - 6) };
      }
      else
        this.text = com.valsalia.global.StringCodec.decode(data.getBuffer(), 6, len, context.getEncoding());
    }
  }

  protected NoteRecord(int row, int col, String text, BiffContext context)
  {
    super(28);
    this.row = row;
    this.column = col;
    this.shapeId = context.getShapeId();
    if (context.isBiff8())
      this.text = context.getAuthor();
    else
      this.text = text;
  }

  protected final void writeBody(ByteArrayBuilder builder, BiffContext context)
  {
    builder.size();
    int p = builder.size();
    // Writes the record id, then a placeholder length. The setShort at p + 2 later overwrites it
    // with the body size, which is the record size minus its 4-byte header.
    builder.writeShort(28);
    builder.writeShort(8224);
    builder.writeShort(this.row);
    builder.writeShort(this.column);
    if (context.isBiff8()) {
      builder.writeShort(0);
      builder.writeShort(this.shapeId);
      String t = (String)this.text;
      builder.writeShort(t.length());
      BiffStrings.writeString(builder, t);
      builder.writeByte((byte) 100);
    } else {
      byte[] bytes = com.valsalia.global.StringCodec.encode((String)this.text, context.getEncoding());
      int i = 0;
      // Text is written in chunks of at most 2048 bytes; each further chunk gets its own record with row 65535
      while (i < bytes.length) {
        if (i > 0) {
          // Closes the previous record before starting a continuation. For a 5000-byte text, the
          // first record carries the total 5000 and 2048 bytes, and the next two carry row 65535
          // with 2048 and then 904 bytes.
          builder.setShort(p + 2, builder.size() - p - 4);
          p = builder.size();
          builder.writeShort(28);
          builder.writeShort(8224);
          builder.writeShort(65535);
          builder.writeShort(this.column);
        }

        int len = 2048;
        if (i + len > bytes.length) {
          len = bytes.length - i;
        }

        if (i > 0)
          builder.writeShort(len);
        else {
          builder.writeShort(bytes.length);
        }
        builder.write(bytes, i, len);

        i += len;
      }
    }
    // Patches the length of the last record written. With empty older-layout text no chunk is
    // written, and this still sizes the header-only record at 4.
    if (builder.size() > p)
      builder.setShort(p + 2, builder.size() - p - 4);
  }
}
