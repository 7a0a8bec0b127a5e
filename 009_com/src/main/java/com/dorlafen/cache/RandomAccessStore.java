package com.dorlafen.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import com.dorlafen.global.ByteArrays;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.TextEncoder;

public abstract class RandomAccessStore implements com.dorlafen.global.ParamSetter, Storage {
    /**
     * Shared 8-byte work buffer for the fixed-width helpers. Every use below sits between lock and
     * unlock, and writeIntN and writeIntBigEndianN need length of at most 8 to stay inside it.
     */
    protected byte[] scratch = new byte[8];

    @Override
    public void writeText(TextEncoder encoder, String text) throws SQLException {
        if (encoder.size() > 0) {
            byte[] bytes = encoder.encode(text);
            write(bytes, 0, bytes.length);
            encoder.reset();
        }
    }

    /**
     * Read bytes from the current position into the buffer.
     *
     * @param data   ByteBuilder, the buffer to store data.
     * @param pos    int, data stored in buffer from this offset.
     * @param length int, the number of bytes to read.
     * @return int, the data length indeed read
     */
    public int readInto(ByteBuilder data, int pos, int length) throws SQLException {
        return read(data.ensureCapacity(pos + length), pos, length);
    }

    /**
     * Returns -1 when fewer than 4 bytes are available, so callers can't tell this from a stored
     * value of -1.
     */
    public int readInt(long offset) throws SQLException {
        // Reads pass the end of the range to lock, while writes pass only the start offset. Each
        // lock is released in finally, so a failing seek or read still unlocks.
        this.lock(offset + 4);
        try {
            this.seek(offset);

            if (read(scratch, 0, 4) == 4) {
                return ByteUtils.readInt(scratch, 0, 4);
            } else {
                return -1;
            }
        } finally {
            this.unlock();
        }
    }

    public void writeIntAt(long offset, int value) throws SQLException {
        lock(offset);
        try {
            seek(offset);
            writeInt(value);
        } finally {
            unlock();
        }
    }

    public void writeIntAt(long pos, int value, int length) throws SQLException {
        this.lock(pos);

        try {
            this.seek(pos);
            this.writeIntN(value, length);
        } finally {
            this.unlock();
        }
    }

    public void writeLongAt(long offset, long value) throws SQLException {
        lock(offset);
        try {
            this.seek(offset);
            writeLong(value);
        } finally {
            unlock();
        }

    }

    /**
     * 在指定的位置(shift)写入值(value)
     *
     * @param shift 位置偏移: 从0开始
     * @param value 输入值
     */
    public final void writeByteAt(long shift, int value) throws SQLException {
        lock(shift);
        try {
            seek(shift);
            writeByte(value);
        } finally {
            unlock();
        }
    }

    /**
     * 在指定的位置读取一个整型
     *
     * @param pos 位置偏移: 从0开始
     */
    public int readIntBigEndian(long pos) throws SQLException {
        this.lock(pos + 4);

        try {
            this.seek(pos);

            if (read(scratch, 0, 4) == 4) {
                return ByteUtils.readIntLE(scratch, 0, 4);
            } else {
                return -1;
            }
        } finally {
            unlock();
        }
    }

    /**
     * The long is cut to its low 32 bits, e.g. 0x100000005 is written as 5.
     */
    public void writeIntAtLong(long position, long value) throws SQLException {
        writeIntBigEndianAt(position, (int) value);
    }

    /**
     * 在指定的位置写入一个整型
     *
     * @param position 指定的位置
     * @param value    指定值
     */
    public void writeIntBigEndianAt(long position, int value) throws SQLException {
        lock(position);

        try {
            seek(position);
            writeIntBigEndian(value);
        } finally {
            unlock();
        }
    }

    public void writeIntBigEndianNAt(long pos, int value, int length) throws SQLException {
        lock(pos);

        try {
            this.seek(pos);
            this.writeIntBigEndianN(value, length);
        } finally {
            unlock();
        }
    }

    /**
     * 在指定的位置读取一个长整型
     *
     * @param position 位置偏移: 从0开始
     */
    public long readLong(long position) throws SQLException {
        this.lock(position + 8);

        try {
            this.seek(position);

            if (read(scratch, 0, 8) == 8) {
                return ByteUtils.readLongLE(scratch, 0, 8);
            } else {
                return -1;
            }
        } finally {
            this.unlock();
        }
    }

    /**
     * 在指定的位置写入长整型
     *
     * @param position 指定的位置
     * @param value    写入值
     */
    public void writeLongBigEndianAt(long position, long value) throws SQLException {
        lock(position);

        try {
            seek(position);
            writeLongBigEndian(value);
        } finally {
            unlock();
        }
    }

    protected abstract void lock(long size) throws SQLException;

    protected abstract void unlock();

    public abstract int read(byte[] bytes, int offset, int length) throws SQLException;

    public abstract void write(byte[] bytes, int offset, int length) throws SQLException;

    public abstract int getBufferSize();

    public abstract void setBufferSize(int size);

    public abstract void seek(long position) throws SQLException;

    public abstract void setLength(int len) throws SQLException;

    protected abstract void sync() throws SQLException;

    protected abstract void truncateTo(long size) throws SQLException;

    protected abstract long fileLength() throws SQLException;

    /**
     * Masking gives 0..255, so -1 only ever means no byte was read.
     */
    private final int readByte() throws SQLException {
        if (read(scratch, 0, 1) > 0) {
            return scratch[0] & 0xFF;
        } else {
            return -1;
        }
    }

    private final void writeByte(int value) throws SQLException {
        scratch[0] = (byte) value;
        write(scratch, 0, 1);
    }

    protected final void writeInt(int value) throws SQLException {
        ByteUtils.writeInt(value, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    protected final void writeIntN(int value, int length) throws SQLException {
        ByteUtils.writeInt(value, scratch, 0, length);
        write(scratch, 0, length);
    }

    protected final void writeLong(long value) throws SQLException {
        ByteUtils.writeLong(value, scratch, 0, 8);
        write(scratch, 0, 8);
    }

    protected final void  writeIntBigEndian(int value) throws SQLException {
        ByteUtils.writeIntLE(value, scratch, 0, 4);
        write(scratch, 0, 4);
    }

    protected final void writeIntBigEndianN(int value, int length) throws SQLException {
        ByteUtils.writeIntLE(value, scratch, 0, length);
        write(scratch, 0, length);
    }

    protected final void writeLongBigEndian(long value) throws SQLException {
        ByteUtils.writeLongLE(value, scratch, 0, 8);
        write(scratch, 0, 8);
    }

    /**
     * 在指定的位置处读取字节数组, 其值保存在值数组(values)中
     *
     * @param shift  位置偏移: 从0开始
     * @param values 字节数组
     * @return length of actually read bytes
     */
    @Override
    public final int readAt(long shift, byte[] values) throws SQLException {
        return readRange(shift, values, 0, values.length);
    }

    public final void writeAt(long shift, byte[] values) throws SQLException {
        writeRange(shift, values, 0, values.length);
    }

    /**
     * 将字节数组(values)追加写入到指定的位置(shift), 并返回&lt;移动指针&gt;
     *
     * @param shift  位置偏移: 从0开始
     * @param values 值数组
     * @return 移动指针
     */
    public final long appendBytes(long shift, byte[] values) throws SQLException {
        writeRange(shift, values, 0, values.length);
        return shift + values.length;
    }

    /**
     * Copies until the stream ends. The stream is not closed here, so the caller still owns it.
     * IOException is wrapped as SQLException.
     */
    public void copyFrom(long pos, InputStream in) throws SQLException {
        this.lock(pos);
        try {
            this.seek(pos);
            try {
                byte[] buffer = new byte[4096];
                int getlen;
                while ((getlen = in.read(buffer, 0, buffer.length)) != -1) {
                    this.write(buffer, 0, getlen);
                }
            } catch (IOException e) {
                throw ErrorFactory.fromException(e, 393216);
            }
        } finally {
            this.unlock();
        }

    }

    /**
     * Only this store is locked. The source store is seeked and read without its lock, until its
     * read returns -1.
     */
    public void copyFromStore(long pos, RandomAccessStore store, long pos2) throws SQLException {
        this.lock(pos);

        try {
            this.seek(pos);
            int len = 4096;
            byte[] buffer = new byte[4096];
            store.seek(pos2);
            int count;
            while ((count = store.read(buffer, 0, len)) != -1) {
                this.write(buffer, 0, count);
            }
        } finally {
            this.unlock();
        }

    }

    /**
     * Read bytes.
     *
     * @param offset long, read data from this offset.
     * @param data   ByteBuilder, the buffer to store data.
     * @param pos    int, data stored in buffer from this offset.
     * @param length int, the number of bytes to read.
     * @return int, the data length indeed read
     */
    public final int readIntoBuffer(long offset, ByteBuilder data, int pos, int length) throws SQLException {
        return readRange(offset, data.ensureCapacity(pos + length), pos, length);
    }

    @Override
    public final int readRange(long offset, byte[] dst, int dstOffset, int length) throws SQLException {
        this.lock(offset + length);
        try {
            this.seek(offset);
            return read(dst, dstOffset, length);
        } finally {
            unlock();
        }
    }

    public final int readByteAt(long pos) throws SQLException {
        this.lock(pos + 1);
        try {
            seek(pos);
            return readByte();
        } finally {
            unlock();
        }

    }

    /**
     * Write bytes into this store from an offset.
     *
     * @param offset long, start writing data from this offset.
     * @param data   byte[], the data buffer to write into this store.
     * @param pos    int, the first byte offset to write.
     * @param length int, the size of data to be written.
     */
    public void writeRange(long offset, byte[] data, int pos, int length) throws SQLException {
        lock(offset);
        try {
            seek(offset);
            write(data, pos, length);
        } finally {
            unlock();
        }
    }

    /**
     * 从指定的位置(offset)依次读取字节数组(sA)和字节数组(sB)
     *
     * @param offset 偏移位置
     * @param sA     字节数组
     * @param sB     字节数组
     */
    public void writeTwo(long offset, byte[] sA, byte[] sB) throws SQLException {
        this.lock(offset + sA.length + sB.length);

        try {
            this.seek(offset);
            this.read(sA, 0, sA.length);
            this.read(sB, 0, sB.length);
        } finally {
            this.unlock();
        }
    }

    /**
     * 将字节数组(sA), 字节数组(sB) 并列写入到指定的位置(offset)
     *
     * @param offset 偏移位置
     * @param sA     字节数组
     * @param sB     字节数组
     */
    public void writeTwoArrays(long offset, byte[] sA, byte[] sB) throws SQLException {
        writeArrays(offset, sA, sB, 0, sB.length);
    }

    /**
     * 将字节数组(sA), 字节数组(sB) 并列写入到指定的位置(offset)
     *
     * @param offset 偏移位置
     * @param sA     字节数组
     * @param sB     字节数组
     * @param b_off  开始偏移位置
     * @param b_len  长度
     */
    public void writeArrays(long offset, byte[] sA, byte[] sB, int b_off, int b_len) throws SQLException {
        lock(offset);
        try {
            seek(offset);
            write(sA, 0, sA.length);
            write(sB, b_off, b_len);
        } finally {
            unlock();
        }

    }

    /**
     * 将字节数组(sA)， 字节(b) 写入到指定的位置(offset)
     *
     * @param offset 偏移位置
     * @param sA     字节数组
     * @param b      字节
     */
    public void writeArrayAndByte(long offset, byte[] sA, byte b) throws SQLException {
        lock(offset);
        try {
            seek(offset);
            write(sA, 0, sA.length);
            // Only the low 8 bits of b are stored.
            writeByte(b);
        } finally {
            unlock();
        }
    }

    /**
     * Close the store by syncing it.
     */
    @Override
    public void close() throws SQLException {
        sync();
    }

    /**
     * If sync fails, its exception becomes the head and sqle is chained after it. Otherwise sqle
     * is returned unchanged.
     */
    protected SQLException chainException(SQLException sqle) {
        try {
            sync();
        } catch (SQLException e) {
            e.setNextException(sqle);
            sqle = e;
        }
        return sqle;
    }

    /**
     * Wrap the exception in an <code>SQLException</code> and force sync().
     *
     * @param e Exception
     */
    protected SQLException wrapException(Exception e) {
        SQLException sqle = ErrorFactory.create(e.toString(), 393216);
        try {
            sync();
        } catch (SQLException e1) {
            sqle.setNextException(e1);
        }
        return sqle;
    }

    @Override
    protected void finalize() throws SQLException {
        sync();
    }

    public long length() throws SQLException {
        // The returned length is the value read before the lock is taken and released.
        long len = fileLength();
        this.lock(len);
        unlock();
        return len;
    }

    public File getFile() {
        return null;
    }

    /** Whether size more bytes fit: a store grows as it is written, so they always do. */
    public boolean hasCapacity(int size) throws SQLException {
        return true;
    }

    public abstract boolean tryLock(long start, long end, boolean shared) throws SQLException;

    protected abstract void unlockRange(long start, long end) throws SQLException;

    /**
     * 从指定的位置(start)读取一行, 行内容写入buffer
     *
     * @param start    开始读取位置
     * @param buffer   行内容存储: Buffer
     * @param sequence 读取用的字节缓存
     * @return 读取消耗的字节数(含行结束符)
     */
    public final int readLineTo(long start, com.dorlafen.global.ByteBuilder buffer, byte[] sequence) throws SQLException {
        return readLineWith(start, buffer, sequence, sequence.length);
    }

    /**
     * 从指定的位置读取一行, 行内容写入buffer
     *
     * @param start    起始读取位置
     * @param buffer   行内容存储: Buffer
     * @param sequence 读取用的字节缓存
     * @param length   每次读取长度
     * @return 读取消耗的字节数(含行结束符)
     */
    public final int readLineWith(long start, com.dorlafen.global.ByteBuilder buffer, byte[] sequence, int length) throws SQLException {
        boolean found = false;
        int remaining, idx;
        int tail = 0;
        while ((remaining = readRange(start, sequence, 0, length)) > 0 && !found) {
            start += remaining;
            for (idx = 0; idx < remaining && !found; idx++) {
                tail++;
                if (sequence[idx] == '\r' || sequence[idx] == '\n') {
                    found = true;
                    if (sequence[idx] == '\r') {
                        // The CR was the last byte of this block, so one more byte is read at
                        // start, which already points past the block, to see whether an LF
                        // follows.
                        if (++idx == remaining) { // trying to read line termination
                            idx = 0;
                            remaining = readRange(start, sequence, 0, 1);
                        }
                        if (remaining > 0 && sequence[idx] == '\n') {
                            // CR LF counts as two consumed bytes, so the caller can resume at
                            // start + tail.
                            tail++;
                        }
                    }
                } else {
                    buffer.write(sequence, idx, 1);
                }
            }
        }
        return tail;
    }

    /**
     * 读取指定的长度字节序列
     *
     * @param pos    偏移位置
     * @param buffer 目标缓存
     * @param offset 读取偏移
     * @param length 读取总长度
     */
    public final void readFully(long pos, byte[] buffer, int offset, int length) throws SQLException {
        // Throws as soon as a read reports no more data (a negative count) before length bytes
        // have been counted.
        int size;
        int remains = 0;
        while (remains < length) {
            size = readRange(pos + remains, buffer, offset + remains, length - remains);
            if (size < 0) {
                throw ErrorFactory.create("Failed to read enough data", 139264);
            }
            remains += size;
        }
    }

    public void truncate(long size) throws SQLException {
        lock(size - 1);
        try {
            truncateTo(size);
        } finally {
            unlock();
        }
    }

    public abstract LargeObjectHandle openBlock(Object lbsTxn, long id, long openMode, boolean sync, int lbBeginOffset) throws SQLException;

    /**
     * Scans backwards from maxpos in windows of chunk.length bytes and returns the first match
     * found in the window nearest the end. Each window steps back by chunk.length - scratch.length
     * + 1 so that a match straddling two windows is still seen. With a 4096-byte chunk and a
     * 16-byte pattern, windows overlap by 15 bytes.
     */
    public long searchFrom(long start, long maxpos, byte[] scratch, byte[] chunk) throws SQLException {
        if (start < 0) {
            start = 0;
        }
        long limit = maxpos - chunk.length;
        while (start <= limit) {
            long found = searchRange(limit, maxpos, scratch, chunk);
            if (found >= 0) {
                return found;
            }
            maxpos -= (chunk.length - scratch.length + 1);
            limit = maxpos - chunk.length;
        }
        return -1;
    }

    public long indexOfAll(long from, byte[] toFind, byte[] scratch) throws SQLException {
        return searchRange(from, fileLength(), toFind, scratch);
    }

    /**
     * Here scratch is the pattern and chunk is the read buffer. A read shorter than the buffer
     * ends the search once that shorter tail has been examined.
     */
    private long searchRange(long pos, long maxpos, byte[] scratch, byte[] chunk) throws SQLException {
        while (pos < maxpos) {
            int got = readRange(pos, chunk, 0, chunk.length);
            if (got <= 0) {
                break;
            }
            int foundIdx = ByteArrays.indexOf(chunk, 0, got, scratch);
            if (foundIdx >= 0) {
                return pos + foundIdx;
            }
            if (got < chunk.length) {
                break;
            }
            // Advancing by got - pattern length + 1 keeps the last pattern-length-minus-one bytes
            // in the next read, so matches across a boundary aren't skipped.
            pos += got - scratch.length + 1;
        }
        return -1;
    }
}
