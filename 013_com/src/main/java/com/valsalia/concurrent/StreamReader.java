package com.valsalia.concurrent;

import com.dorlafen.global.TextBuffer;

import java.sql.SQLException;

/**
 * Reads a file line by line at byte offsets.
 */
public class StreamReader {
    private final RecordFile file;

    StreamReader(RecordFile file) {
        this.file = file;
    }

    /**
     * Appends the line that starts at offset to line, without its end (LF, CR LF or CR), and
     * gives the bytes the line takes with its end; 0 at the end of the file.
     */
    public int read(int offset, TextBuffer line, byte[] scratch) throws SQLException {
        int consumed = 0;
        long position = offset;
        while (true) {
            int n = file.readAt(position, scratch, 0, scratch.length);
            if (n <= 0) {
                return consumed;
            }
            for (int i = 0; i < n; i++) {
                byte b = scratch[i];
                if (b == '\n') {
                    line.append(scratch, 0, i);
                    return consumed + i + 1;
                }
                if (b == '\r') {
                    line.append(scratch, 0, i);
                    byte[] next = new byte[1];
                    boolean lf = i + 1 < n ? scratch[i + 1] == '\n'
                            : file.readAt(position + i + 1, next, 0, 1) == 1 && next[0] == '\n';
                    return consumed + i + (lf ? 2 : 1);
                }
            }
            line.append(scratch, 0, n);
            consumed += n;
            position += n;
        }
    }

    public void close() throws SQLException {
        file.close();
    }
}
