/*
 * Puts a cache window of bufferSize bytes in front of another lob stream, with a single position
 * set by seek. Reads come from one aligned window of data, which is refilled from the delegate on
 * a miss. Writes always go through to the delegate, and they patch the window only when they fall
 * inside or just after it.
 */
package com.dorlafen.io;

import java.sql.SQLException;

public class WindowCachedStorage extends DelegatingStorage {

    // 读写缓存
    private byte[] window;
    private int bufferSize;
    // 缓存起始位置
    private long bufferStart = 0;
    // 有效数据长度
    private int bufferLength = 0;

    // 当前读写位置
    private long position = 0;

    public WindowCachedStorage(AbstractLobStream storage, int bufferSize) throws SQLException{
        super(storage);
        this.bufferSize = bufferSize;
        window = new byte[this.bufferSize];
    }

    @Override
    public void seek(long position) throws SQLException {
        this.position = position;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws SQLException {
        int len = readCached(position, buffer, offset, length);
        if (len > 0){
            position += len;
        }
        return len;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws SQLException {
        writeCached(position, buffer, offset, length);
        position += length;
    }

    @Override
    protected void setLength(long length) throws SQLException {
        // The window is dropped when it starts at or beyond the new length, else cut to it.
        if (bufferStart >= length) {
            bufferStart = 0;
            bufferLength = 0;
        } else if (bufferStart + bufferLength > length) {
            bufferLength = (int) (length - bufferStart);
        }
        super.setLength(length);
    }

    /**
     * Reads longer than bufferSize, and reads at 0 while the window starts later, bypass the
     * window. On a miss it loads the aligned block: with bufferSize 8, position 19 loads from 16
     * and copies from index 3. A short block marks the end of data. A full block that runs out
     * continues from the next one.
     */
    private int readCached(long position, byte[] buffer, int offset, int length) throws SQLException {

        int diff = (int)(position - bufferStart);
        if((position == 0 && diff < 0) || length > bufferSize) {
            delegate.seek(position);
            return delegate.read(buffer, offset, length);
        }

        boolean fillBuffer = true;
        if(diff < 0 || diff >= bufferLength) {

            long pos = position / bufferSize * bufferSize;
            delegate.seek(pos);
            bufferLength = delegate.read(window, 0, bufferSize);
            bufferStart = pos;
            diff = (int)(position - bufferStart);

            if(bufferLength < 0 || diff >= bufferLength) {
                return -1;
            }

            if(bufferLength < bufferSize) {
                fillBuffer = false;
            }
        }

        int len = bufferLength - diff;
        if(len >= length) {
            len = length;
        }

        System.arraycopy(window, diff, buffer, offset, len);
        if(len < length && fillBuffer) {
            int result = readCached(bufferStart + bufferLength, buffer, offset + len, length - len);
            if(result > 0) {
                len += result;
            }
        }
        return len;
    }

    /**
     * With bufferSize 8 and a window at 16 holding 5 bytes, writing 3 bytes at 21 patches it to
     * hold 8 bytes. A write that starts elsewhere or would overflow the window empties it instead.
     */
    private void writeCached(long position, byte[] buffer, int offset, int length) throws SQLException {
        delegate.seek(position);
        delegate.write(buffer, offset, length);

        int diff = (int) (position - bufferStart);
        if(diff < 0 || diff > bufferLength || bufferSize < diff + length) {
            bufferStart = 0;
            bufferLength = 0;
            return;
        }

        System.arraycopy(buffer, offset, window, diff, length);
        if(diff + length > bufferLength) {
            bufferLength = diff + length;
        }
    }
}
