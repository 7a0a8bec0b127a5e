/*
 * Builds positioned and composite I/O on top of the seek, read and write that a subclass supplies.
 * Each positioned call wraps its seek and the transfers that follow in beginOp and endOp, so the
 * subclass can keep the cursor move and the data move together. Single bytes and small integers
 * pass through one shared 8-byte scratch array. toSqlException turns I/O errors into SQLException
 * and also closes the stream, and chainClose links a close failure to an earlier error.
 */
package com.valsalia.storage;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.DataAccessor;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.TextBuffer;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public abstract class PositionedStorage implements DataAccessor, RandomAccessSource {
    /**
     * Shared by every call that uses it, so its contents hold only until the next read or write
     * through it.
     */
    protected byte[]  scratch = new byte[8];             // 避免每次读取或写入二进制类型数据时都申请内存

    /**
     * The encoder's own length is the gate: at length 0 nothing is written. Otherwise value is
     * encoded, written at the current cursor and the encoder is reset.
     */
    @Override
    public void writeString(TextBuffer encoder, String value) throws SQLException {
        if (encoder.length() > 0) {
            byte[] bytes = encoder.toBytes(value);
            write(bytes, 0, bytes.length);
            encoder.reset();
        }
    }

    /**
     * Grows serialBuffer to hold off + len bytes, then reads at the current cursor and returns the
     * count read.
     */
    public int readBuffered(SerialBuffer serialBuffer, int off, int len) throws SQLException {
        return read(serialBuffer.ensureBuffer(off + len), off, len);
    }

    public abstract void seek(long pos) throws SQLException;

    public abstract int read(byte[] buffer, int offset, int length) throws SQLException;

    public abstract void write(byte[] buffer, int offset, int length) throws SQLException;

    protected abstract void beginOp() throws SQLException;

    protected abstract void endOp();

    public abstract int getMode();

    /** Sets how long an operation on the file waits for another one to end; this storage has no such wait. */
    public void setLockTimeout(int timeout) {
    }

    public abstract void setModeValue(int mode);

    public abstract void setMode(int mode) throws SQLException;

    /**
     * Called by close, finalize, chainClose and toSqlException.
     */
    protected abstract void closeStream() throws SQLException;

    protected abstract void truncate(long length) throws SQLException;

    protected abstract long rawSize() throws SQLException;

    // -- internal byte-level I/O --

    private final int readByte() throws SQLException {
        // Masking gives 0..255, so a data byte never looks like the -1 end marker; -1 comes back
        // when read returns 0 or less.
        if (read(scratch, 0, 1) > 0) {
            return scratch[0] & 255;
        }
        return -1;
    }

    private final void writeByte(int i) throws SQLException {
        scratch[0] = (byte) i;
        write(scratch, 0, 1);
    }

    protected final void writeInt(int i) throws SQLException {
        ByteUtil.writeInt(i, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    /**
     * width cannot exceed the 8 bytes of scratch.
     */
    protected final void writeIntWidth(int i, int width) throws SQLException {
        ByteUtil.writeInt(i, scratch, 0, width);
        write(scratch, 0, width);
    }

    protected final void writeLong(long value) throws SQLException {
        ByteUtil.writeLong(value, scratch, 0, 8);
        write(scratch, 0, 8);
    }

    protected final void writeIntLittle(int value) throws SQLException {
        ByteUtil.writeIntLittle(value, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    protected final void writeIntLittleWidth(int value, int width) throws SQLException {
        ByteUtil.writeIntLittle(value, scratch, 0, width);
        write(scratch, 0, width);
    }

    // -- composite operations --

    @Override
    public final int readAt(long pos, byte[] buffer) throws SQLException {
        // One read of up to buffer.length bytes, which may return fewer, or -1 at the end;
        // readFully fills the whole buffer.
        return readBufferAt(pos, buffer);
    }

    @Override
    public final int readBufferAt(long pos, byte[] buffer) throws SQLException {
        return readAt(pos, buffer, 0, buffer.length);
    }

    public final void writeFully(long pos, byte[] buffer) throws SQLException {
        writeAt(pos, buffer, 0, buffer.length);
    }

    /** Fills BUFFER from POS; fails when the data ends first. */
    public final void readFully(long pos, byte[] buffer) throws SQLException {
        readFullyAt(pos, buffer, 0, buffer.length);
    }

    /**
     * Returns the position just past the written bytes, ready for the next write.
     */
    public final long writeFullyAdvance(long pos, byte[] buffer) throws SQLException {
        writeAt(pos, buffer, 0, buffer.length);
        return pos + buffer.length;
    }

    /**
     * Returns -1 when fewer than 4 bytes are read, for example at the end of the data.
     */
    public int readIntAt(long pos) throws SQLException {
        beginOp();
        try {
            seek(pos);
            if (read(scratch, 0, 4) != 4) {
                return -1;
            }
            return ByteUtil.readInt(scratch, 0, 4);
        } finally {
            endOp();
        }
    }

    public void writeIntAt(long pos, int i) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeInt(i);
        } finally {
            endOp();
        }
    }

    public void writeIntWidthAt(long pos, int i, int width) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeIntWidth(i, width);
        } finally {
            endOp();
        }
    }

    public void writeLongAt(long pos, long value) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeLong(value);
        } finally {
            endOp();
        }
    }

    public int readIntLittleAt(long pos) throws SQLException {
        beginOp();
        try {
            seek(pos);
            if (read(scratch, 0, 4) != 4) {
                return -1;
            }
            return ByteUtil.readIntLittle(scratch, 0, 4);
        } finally {
            endOp();
        }
    }

    /**
     * Keeps only the low 32 bits: 0x100000005L is written as 5, little-endian.
     */
    public void writeIntLongAt(long pos, long value) throws SQLException {
        writeIntLittleAt(pos, (int) value);
    }

    public void writeIntLittleAt(long pos, int value) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeIntLittle(value);
        } finally {
            endOp();
        }
    }

    public void writeIntWidthLittleAt(long pos, int value, int width) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeIntLittleWidth(value, width);
        } finally {
            endOp();
        }
    }

    /**
     * Copies in 4096-byte chunks at consecutive positions from pos until in returns -1, all inside
     * one beginOp/endOp. in is not closed here.
     */
    public void writeStream(long pos, InputStream in) throws SQLException {
        beginOp();
        try {
            seek(pos);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf, 0, 4096)) != -1)
                write(buf, 0, len);
        } catch (IOException e) {
            throw ErrorFactory.wrap(e, 393216);
        } finally {
            endOp();
        }
    }

    /**
     * Writes sequentially from dstPos after a single seek, and stops when source.readAt returns -1
     * at its end.
     */
    public void copyFrom(long dstPos, PositionedStorage source, long srcPos) throws SQLException {
        beginOp();
        try {
            seek(dstPos);
            byte[] buf = new byte[4096];
            int n;
            // Each chunk of source is read by its own positioned readAt, up to its end.
            while ((n = source.readAt(srcPos, buf, 0, 4096)) != -1) {
                write(buf, 0, n);
                // Advancing srcPos makes each readAt resume where the previous chunk ended.
                srcPos += n;
            }
        } finally {
            endOp();
        }
    }

    /**
     * Grows buf to fit offset + len before the positioned read.
     */
    public final int readIntoAt(long pos, SerialBuffer buf, int offset, int len) throws SQLException {
        return readAt(pos, buf.ensureBuffer(offset + len), offset, len);
    }

    @Override
    public final int readAt(long pos, byte[] buffer, int offset, int length) throws SQLException {
        // The basic positioned read the other read helpers use; a single read call, so the count
        // can be below length.
        beginOp();
        try {
            seek(pos);
            return read(buffer, offset, length);
        } finally {
            endOp();
        }
    }

    // 将指定缓冲区中字节子序列写入到指定位置处
    public void writeAt(long pos, byte[] buffer, int offset, int length) throws SQLException {
        // Not final, so a subclass can change positioned writes; writeFully and writeFullyAdvance
        // go through it.
        beginOp();
        try {
            seek(pos);
            write(buffer, offset, length);
        } finally {
            endOp();
        }
    }

    public final int readByteAt(long pos) throws SQLException {
        beginOp();
        try {
            seek(pos);
            return readByte();
        } finally {
            endOp();
        }
    }

    public final void writeByteAt(long pos, int i) throws SQLException {
        beginOp();
        try {
            seek(pos);
            writeByte(i);
        } finally {
            endOp();
        }
    }

    // 以单一序列顺序执行I/O操作
    public void readPair(long pos, byte[] buffer1, byte[] buffer2) throws SQLException {
        beginOp();
        try {
            // A single seek: buffer2 is filled from the bytes right after those read into buffer1.
            seek(pos);
            read(buffer1, 0, buffer1.length);
            read(buffer2, 0, buffer2.length);
        } finally {
            endOp();
        }
    }

    public void writePair(long pos, byte[] buffer1, byte[] buffer2) throws SQLException {
        beginOp();
        try {
            // buffer2 is written directly after buffer1, from one seek.
            seek(pos);
            write(buffer1, 0, buffer1.length);
            write(buffer2, 0, buffer2.length);
        } finally {
            endOp();
        }
    }

    public void writeBytesAndByte(long pos, byte[] b, byte b2) throws SQLException {
        beginOp();
        try {
            // b2 lands on the byte right after b.
            seek(pos);
            write(b, 0, b.length);
            writeByte(b2);
        } finally {
            endOp();
        }
    }

    // -- lifecycle --

    @Override
    public void close() throws SQLException {
        closeStream();
    }

    /**
     * Closes the stream. On success cause comes back unchanged; if closing fails, the close error
     * is returned with cause linked as its next exception.
     */
    protected SQLException chainClose(SQLException cause) {
        try {
            closeStream();
        } catch (SQLException ce) {
            ce.setNextException(cause);
            return ce;
        }
        return cause;
    }

    /**
     * Always tries to close, so any I/O failure reported through here leaves the storage closed; a
     * close failure is linked after the I/O error.
     */
    protected SQLException toSqlException(IOException e) {
        SQLException se = ErrorFactory.create(e.toString(), 393216);
        try {
            closeStream();
        } catch (SQLException ce) {
            se.setNextException(ce);
        }
        return se;
    }

    @Override
    protected void finalize() throws SQLException {
        closeStream();
    }

    public long getSize() throws SQLException {
        beginOp();
        try {
            return rawSize();
        } finally {
            endOp();
        }
    }

    /**
     * 顺序地从文件中读取每一行的数据到输出流中, 同时计算当前读到的行中的总字节数
     * 
     * @param srcPos the start position in the file to begin reading
     * @param dataBuf the buffer to append the line content to
     * @param tempBuf the buffer to use for byte-level reads
     * @return the number of bytes consumed, including the line terminator
     */
    public final int readLine(long srcPos, SerialBuffer dataBuf, byte[] tempBuf) throws SQLException {
        return readLineLimited(srcPos, dataBuf, tempBuf, tempBuf.length);
    }

    /**
     * Scans from srcPos in reads of up to maxBytes, copying bytes before the first \r or \n into
     * dataBuf one at a time. Every byte consumed is counted, terminator included. Example:
     * "ab\r\ncd" copies "ab" and returns 4, and "ab\ncd" returns 3. Text with no terminator
     * returns its whole length, and an empty source returns 0.
     */
    public final int readLineLimited(long srcPos, SerialBuffer dataBuf, byte[] tempBuf, int maxBytes)
            throws SQLException {
        // read line one by one
        int lineLen = 0;
        int currentLen = -1;
        boolean isFullLine = false;
        while ((currentLen = readAt(srcPos, tempBuf, 0, maxBytes)) > 0 && !isFullLine) {
            // srcPos moves past each chunk, so a byte needed after a chunk-ending \r is read from
            // srcPos.
            srcPos += currentLen;
            for (int i = 0; i < currentLen; i++) {
                lineLen++;      
                // 判断是否读取到结尾换行符了
                if (tempBuf[i] == '\r' || tempBuf[i] == '\n') {
                    isFullLine = true;
                    if (tempBuf[i] == '\r') {   
                        // 判断 \r\n 等情形, 跳过 \n 之后再继续下一行的读取 
                        if (++i == currentLen) {
                            // \r was the last byte of the chunk, so one byte is read at srcPos
                            // into tempBuf[0]. If the data ends there, currentLen is not positive
                            // and nothing more is counted.
                            i = 0;
                            currentLen = readAt(srcPos, tempBuf, 0, 1);
                        }
                        if (currentLen > 0 && tempBuf[i] == '\n') {
                            // A \n after \r is counted in lineLen but not copied.
                            lineLen++;
                        }
                    }
                    // Leaves the for loop; the while loop then ends on its isFullLine check.
                    break;
                } else {
                    dataBuf.write(tempBuf, i, 1);
                }
            }
        }
        return lineLen;
    }

    /**
     * Repeats positioned reads until length bytes are in, each starting where the last stopped.
     * Example: with length 10 and a first read of 6, the next 4 are read at pos + 6 into offset +
     * 6. A -1 from the end of the data raises the error.
     */
    public final void readFullyAt(long pos, byte[] buffer, int offset, int length) throws SQLException {
        int n;
        for (int i = 0; i < length; i += n) {
            n = readAt(pos + i, buffer, offset + i, length - i);
            if (n < 0) {
                throw ErrorFactory.create("Failed to read enough data", 139264);
            }
        }
    }

    public void setLength(long length) throws SQLException {
        // The truncate runs inside beginOp/endOp, like every other positioned call.
        beginOp();
        try {
            truncate(length);
        } finally {
            endOp();
        }
    }

    public abstract RangeLock lockRegion(Object locker, long pos, long size,
            boolean canShared, int timeout) throws SQLException;

    public abstract boolean isRegionLocked(long pos, long size, boolean canShared) throws SQLException;

    protected abstract void unlockRegion(long pos, long size) throws SQLException;
}
