/*
 * Reads a text table through read-only memory-mapped windows of the file, remapping whenever a
 * seek falls outside the current window and reporting positions as absolute file offsets.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.VirtualFile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

class MappedTextReader extends MappedTextTable {
  private long mappedStart = 0;
  private int mappedLength = 0;

  protected MappedTextReader(String path, VirtualFile csc,
                             CsvTableInfo currentCsi, int tableType,
                             ConnectionInfo options, RandomAccessFile raf,
                             long rowOffset) throws SQLException {
    super(path, csc, currentCsi, tableType, options, raf, null, rowOffset);
  }

  @Override
  protected void seekTo(long pos) throws SQLException {
    int mappedPos = (int) (pos - mappedStart);
    // A position inside [mappedStart, mappedStart + mappedLength) only moves the buffer; otherwise
    // a new window is mapped starting exactly at pos, so the position within it is 0.
    if (pos < mappedStart || pos - mappedStart >= mappedLength) {
      try {
        FileChannel fc = file.getChannel();
        mappedStart = pos;
        mappedPos =0;
        long remaining = fc.size() - pos;
        // A window is capped at 0x3fffffff bytes. At the end of the file it is empty, since a
        // read-only mapping can't reach past the end.
        mappedLength = remaining > 0x3fffffff ? 0x3fffffff : (int) Math.max(remaining, 0L);
        buffer = fc.map(FileChannel.MapMode.READ_ONLY, mappedStart, mappedLength);
        // A full-size window is recorded as 0x3ff00000 bytes, so seeks into its final 0xfffff
        // mapped bytes count as outside and remap from there.
        if(mappedLength==0x3fffffff)
          mappedLength=0x3ff00000;
      }
      catch (IOException ex) {
        throw wrapIoException(ex);
      }
    }
    buffer.position(mappedPos);
  }

  @Override
  protected long position() {
    return mappedStart + buffer.position();
  }
}
