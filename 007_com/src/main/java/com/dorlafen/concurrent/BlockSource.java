package com.dorlafen.concurrent;

import com.dorlafen.global.DataHandle;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/** All characters of a reader, read at once into blocks of 4096, from start for length chars. */
public class BlockSource extends DataHandle {
    private static final int BLOCK = 4096;
    private final ExprList blocks;
    private final long start;
    private final long length;

    public BlockSource(Reader reader) throws SQLException {
        blocks = new ExprList();
        long total = 0;
        try {
            char[] block = new char[BLOCK];
            int n = 0;
            int r;
            while ((r = reader.read(block, n, BLOCK - n)) >= 0) {
                n += r;
                total += r;
                if (n == BLOCK) {
                    blocks.add(block);
                    block = new char[BLOCK];
                    n = 0;
                }
            }
            blocks.add(block);
            reader.close();
        } catch (IOException e) {
            try {
                reader.close();
            } catch (IOException ignored) {
                // the read error is the one reported
            }
            throw ExceptionFactory.wrap(e, 270336);
        }
        start = 0;
        length = total;
    }

    private BlockSource(ExprList blocks, long start, long length) {
        this.blocks = blocks;
        this.start = start;
        this.length = length;
    }

    public int readAt(long pos, char[] c, int off, int len) {
        if (pos >= length) {
            return len == 0 ? 0 : -1;
        }
        int n = (int) Math.min(len, length - pos);
        for (int done = 0; done < n;) {
            long at = start + pos + done;
            int inBlock = (int) (at % BLOCK);
            int k = Math.min(n - done, BLOCK - inBlock);
            System.arraycopy((char[]) blocks.get((int) (at / BLOCK)), inBlock, c, off + done, k);
            done += k;
        }
        return n;
    }

    /** The len chars from off, read from their own start. */
    public BlockSource slice(int off, int len) {
        return new BlockSource(blocks, start + off, Math.min(len, length - off));
    }
}
