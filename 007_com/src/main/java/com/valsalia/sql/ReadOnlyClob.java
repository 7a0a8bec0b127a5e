/*
 * Exposes text stored as byte blocks in a file as a read-only java.sql.Clob. Blocks are read and
 * decoded on demand, in order, and each decoded block's character count is recorded. These counts
 * let a 1-based character position be mapped to a block and an offset within it. Decoded blocks
 * sit in an LRU cache and are re-read from the file if evicted. Writing methods throw
 * UnsupportedOperationException.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.SegmentInputStream;
import com.dorlafen.concurrent.SegmentList;
import com.dorlafen.concurrent.SegmentReader;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LruCache;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public class ReadOnlyClob implements Clob {

    private FileHandle byteSource;
    private SegmentList charSource;
    private String encoding;

    /**
     * The size passed to trimTo in cacheBlock.
     */
    private int chunkSize = 100;
    /**
     * These three lists grow together, one entry per decoded block, so a list index names the same
     * block in each; charCounts drives position lookup.
     */
    private IntList byteOffsets = new IntList();
    private IntList charEnds = new IntList();
    private IntList charCounts = new IntList(); // 各个文本块所包含的字符数目
    private LruCache // 字符块缓存
            blockCache;
    /**
     * Reused for every block read; its size is reset to 0 before each read.
     */
    private ByteBuilder buffer // 缓存字节块
            = new ByteBuilder(1024);
    private long totalLength = 0; // 当前已加载的总字符数

    int loadedBlocks = -1; // 最后一个已加载的文本块索引
    /**
     * Holds the cache key of the newest decoded block; starting at -1 makes the first one 0.
     */
    int lastBlockIndex = -1;

    private synchronized void checkOpen() throws SQLException {
        if (byteSource == null) {
            throw ExceptionFactory.create("Invalid operation on closed BLOB", 139264);
        }
    }

    public ReadOnlyClob(FileHandle byteSource1, SegmentList charSource1, String charsetName) {
        byteSource = byteSource1;
        charSource = charSource1;
        this.encoding = charsetName;
        blockCache = new LruCache(100);
    }

    public void cacheBlock(int index, char[] chars) {
        // trimTo(chunkSize) runs before the new block is put under its Integer index.
        this.blockCache
                .trimTo(this.chunkSize);
        this.blockCache.put(new Integer(index),chars);
    }

    public String toString() {
        return "ReadOnlyClob@" + Integer.toHexString(hashCode());
    }

    public long length() throws SQLException { // 获取大型文本对象中字符的数目
        // Forces every block to be loaded and decoded, so the cost grows with the whole text.
        loadBlocks(charSource.getBlockCount()); // 载入全部文本
        return totalLength; // 返回总字符数
    }

    /**
     * 载入指定数目的文本块
     */
    private synchronized void loadBlocks(int blocks)
            throws SQLException {
        // 循环读取指定数目或剩余全部文本块
        for (; loadedBlocks < blocks // 避免重复读取已载入的文本块
        ; ) {
            // The counter is advanced first and then replaced by what readBlock returns, and the
            // loop test uses that returned value.
            ++loadedBlocks; // 增加读取的文本块数目
            buffer.setSize(0); // 缓冲区指针回到缓冲区开始处
            loadedBlocks = charSource.readBlock(loadedBlocks, buffer,
                    byteSource); // 读取下一个文本块
            char[] chars = StringUtil.decode(buffer.getBytes(), 0, buffer
                    .size(), encoding).toCharArray(); // 将读取的字节块转换成字符串
            // The decoded block is cached under lastBlockIndex, and its character count is added
            // to totalLength.
            ++lastBlockIndex;
            blockCache.put(new Integer(lastBlockIndex), chars); // 将当前字符块数据写入缓存
            byteOffsets.add(lastBlockIndex);
            charEnds.add(loadedBlocks);
            charCounts.add(chars.length);
            // 增加已加载文本块中的字符总数
            totalLength += chars.length;
        }
    }

    public synchronized String getSubString(long pos, int length)
            throws SQLException {
        // 验证目标字符串起始位置有效性
        if (pos < 1L) {
            throw ExceptionFactory.create("Starting position for getSubString can not be < 1",
                    217353);
        }
        // Blocks are loaded one at a time only until pos is covered, so reading near the start
        // does not decode the rest.
        if (pos > totalLength) {
            for (; pos > totalLength
                            && loadedBlocks < charSource.getBlockCount(); ) {
                loadBlocks(loadedBlocks + 1);
            }
        }
        // Building the message calls length(), which loads every remaining block.
        if (pos > totalLength) { // 起始位置大于字符串总长度
            throw ExceptionFactory.create("Starting position for getSubString can not be >"
                    + length(), 217353);
        } else {
            // 在所有文本块中查询指定子字符串所在的文本块并获取目标子字符串
            int charsTotal = 0;
            // Scans the per-block counts with a running total to find the block holding character
            // pos-1. E.g. with counts [100,50], pos 120 and length 40, block 0 covers 0..99, so
            // block 1 is chosen with begIndex 19, and length is cut to 50-19=31.
            for (int index = 0; index < charCounts.size(); ++index) {
                if (charsTotal + charCounts.get(index) > (pos - 1) && (pos - 1) >= charsTotal) {
                    int begIndex = (int) (pos - 1 - charsTotal); // 指定字符串的起始索引
                    // The result never crosses into the next block.
                    if (length > charCounts.get(index) - begIndex) {
                        length = charCounts.get(index) - begIndex; // 将非法字符串长度修正为正确值
                    }
                    char[] block = (char[]) blockCache.get(new Integer(index)); // 读取缓存中的字符块数据
                    // An evicted block is read again by its list index, decoded and cached once
                    // more.
                    if (block == null) { // （缓冲中被丢弃）使用转换器重新转换字符块
                        buffer.setSize(0); // 缓冲区指针回到缓冲区开始处
                        charSource.readBlock(index, buffer,
                                byteSource);
                        block = StringUtil.decode(buffer.getBytes(), 0,
                                buffer.size(), encoding).toCharArray(); // 将读取的字节块转换成字符串
                        blockCache.put(new Integer(index), block); // 将当前字符块数据写入缓存
                    }
                    return new String(block, begIndex, length);
                }
                charsTotal += charCounts.get(index);
            }
            throw ExceptionFactory.create("Internal error for getSubString",
                    217353);
        }
    }

    public Reader getCharacterStream() throws SQLException { // 获取大型文本对象的字符流
        // Both streams are built over the whole stored text and do not use the decoded-block
        // cache.
        return new SegmentReader(byteSource, charSource, encoding);
    }

    public InputStream getAsciiStream() throws SQLException {
        return new SegmentInputStream(byteSource, charSource);
    }

    public long position(String searchstr, long start) throws SQLException {
        // The search runs over bytes: the string is encoded with this CLOB's encoding and matched
        // by ReadOnlyBlob.findBytes.
        byte[] b1 = StringUtil.encode(searchstr, encoding);
        return ReadOnlyBlob.findBytes(byteSource, charSource, b1, start);
    }

    public long position(Clob searchstr, long start) throws SQLException {
        // The other CLOB is read whole into a String before searching.
        return position(searchstr.getSubString(1, (int) searchstr.length()),
                start);
    }

    public int setString(long pos, String str) throws SQLException {
        // A null string is passed on with length 0; the call throws UnsupportedOperationException
        // either way.
        return setString(pos, str, 0, (str == null ? 0 : str.length()));
    }

    public int setString(long pos, String str, int offset, int len)
            throws SQLException {
        throw new UnsupportedOperationException(
                "Method setString() not yet implemented.");
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new UnsupportedOperationException(
                "Method setAsciiStream() not yet implemented.");
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        throw new UnsupportedOperationException(
                "Method setCharacterStream() not yet implemented.");
    }

    public void truncate(long len) throws SQLException {
        throw new UnsupportedOperationException(
                "Method truncate() not yet implemented.");
    }

    /** Releases the CLOB: later calls fail as on a closed one. */
    public synchronized void free() throws SQLException {
        // Only byteSource is cleared; cached blocks and counts are kept.
        byteSource = null;
    }

    /** The characters from the 1-based position pos on, length of them. */
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        checkOpen();
        // pos is 1-based and the range must end within length(), which first loads every block;
        // e.g. pos 1 with length 0 passes for any CLOB.
        if (pos < 1 || length < 0 || pos - 1 + length > length()) {
            throw ExceptionFactory.create("Position " + pos + " and length " + length
                    + " lie outside the CLOB of " + length() + " characters", 217353);
        }
        // getSubString yields at most the rest of the block holding pos, so the reader can hold
        // fewer than length characters.
        return new java.io.StringReader(getSubString(pos, (int) length));
    }
}
