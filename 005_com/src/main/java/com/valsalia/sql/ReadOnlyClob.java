/*
 * Read-only JDBC Clob over a byte store and a position list. It decodes the text lazily, one chunk
 * at a time. loadUpTo flushes the next range from the position list into a byte buffer and decodes
 * it with the stored charset. For each chunk it records the decoded chars, the source end position
 * and the char count. getSubString walks those per-chunk lengths to map 1-based character offsets
 * onto chunks. It re-decodes a chunk whose cached chars are missing. Every write method throws
 * UnsupportedOperationException. free drops the stores, so checkOpen rejects later calls.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.CharBlockReader;
import com.valsalia.concurrent.DataSourceInputStream;
import com.valsalia.concurrent.WriteRangeList;

public class ReadOnlyClob implements Clob {
    private synchronized void checkOpen() throws SQLException {
        // A null byteSource is the closed state that free leaves behind.
        if (this.byteSource == null) throw com.dorlafen.global.SqlErrors.createSqlException("Invalid operation on closed CLOB",139264);
    }

    private AbstractByteStore byteSource;
    private WriteRangeList charSource;
    private String charset;
    /**
     * Upper bound that putChunk passes to shrinkTo before caching another chunk.
     */
    private int chunkSize = 100;
    /**
     * chunkIndices, charEnds and chunkLengths grow together, one entry per loaded chunk, so index
     * i refers to the same chunk in each.
     */
    private IntList chunkIndices = new IntList();
    private IntList charEnds = new IntList();
    private IntList chunkLengths = new IntList();
    private ObjectHashMap chunkCache;
    private ByteBuilder buffer = new ByteBuilder(1024);
    /**
     * Sum of decoded chars over all chunks loaded so far; it equals the full length only after
     * everything is loaded.
     */
    private long totalLength = 0;

    public ReadOnlyClob(AbstractByteStore byteSource,WriteRangeList charSource,String charset) {
        this.byteSource = byteSource;
        this.charSource = charSource;
        this.charset = charset;
        this.chunkCache = new ObjectHashMap(100);
    }

    /**
     * loadedPos is the last source position consumed, and lastChunk is the last chunk number. Both
     * start at -1, so the first chunk is number 0 and its flush begins at position 0.
     */
    int loadedPos = -1;
    int lastChunk = -1;

    public void putChunk(int chunk,char[] chars) {
        this.chunkCache.shrinkTo(chunkSize);
        this.chunkCache.put(new Integer(chunk),chars);
    }

    public String toString() {
        return "ReadOnlyClob@"+Integer.toHexString(this.hashCode());
    }
    /**
     * Loads every remaining chunk before answering, so the result is a count of decoded chars, not
     * of stored bytes.
     */
    public long length() throws SQLException {
        checkOpen();
        loadUpTo(this.charSource.getLength());
        return this.totalLength;
    }
    private synchronized void loadUpTo(int pos) throws SQLException {
        while(this.loadedPos < pos) {
            this.loadedPos++;
            this.buffer.setSize(0);
            // flush starts one past the previous end and returns the new end position. That end is
            // stored in charEnds, so a chunk can later be re-flushed from charEnds(i-1)+1.
            this.loadedPos = this.charSource.flush(this.loadedPos,this.buffer,this.byteSource);
            char[] chars = StringUtil.newString(this.buffer.toByteArray(),0,this.buffer.size(),this.charset).toCharArray();
            this.lastChunk++;
            // lastChunk is advanced once for each list entry, so the cache key always equals the
            // chunk's index in chunkLengths.
            this.chunkCache.put(new Integer(this.lastChunk),chars);
            this.chunkIndices.add(this.lastChunk);
            this.charEnds.add(this.loadedPos);
            this.chunkLengths.add(chars.length);
            this.totalLength += chars.length;
        }
    }

    /**
     * offset is 1-based. Chunks are loaded only as far as needed to reach it, and the result can
     * span several chunks.
     */
    synchronized public String getSubString(long offset,int cnt) throws SQLException {
        checkOpen();
        if (offset < 1) throw SqlErrors.createSqlException("Starting position for getSubString can not be < 1",217353);
        while(offset > this.totalLength && this.loadedPos < this.charSource.getLength()) {
            loadUpTo(this.loadedPos+1);
        }
        // Building this message calls length(), which first loads the rest of the source.
        if (offset > this.totalLength) throw SqlErrors.createSqlException("Starting position for getSubString can not be >"+this.length(),217353);
        int start = 0;
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<this.chunkLengths.getSize();i++) {
            // Chunk i covers zero-based chars start through start+length-1. Example: with lengths
            // 100 and 100, offset 150 skips chunk 0 and lands in chunk 1 at index 49.
            if (!(start+this.chunkLengths.get(i) > offset-1 && offset-1 >= start)) {
                start+=this.chunkLengths.get(i);
                continue;
            }
            int decrease = (int)(offset-1-start);
            // the part available in this chunk is taken; the rest comes from the following chunks
            int part = cnt;
            // Continuing the example with cnt 80: part is min(80, 100-49) = 51. offset then
            // becomes 201 and cnt 29, and the next chunk starts at index 0.
            if (part > this.chunkLengths.get(i)-decrease) part = this.chunkLengths.get(i)-decrease;
            char[] chars = (char[])this.chunkCache.get(new Integer(i));
            // A chunk missing from the cache is decoded again from its recorded byte range and
            // cached once more.
            if (chars == null) {
                this.buffer.setSize(0);
                this.charSource.flush(i == 0 ? 0 : this.charEnds.get(i-1)+1,buffer,this.byteSource);
                chars = StringUtil.newString(this.buffer.toByteArray(),0,this.buffer.size(),this.charset).toCharArray();
                this.chunkCache.put(new Integer(i),chars);
            }
            sb.append(chars,decrease,part);
            offset += part;
            cnt -= part;
            start += this.chunkLengths.get(i);
            if (cnt == 0) return sb.toString();
            // More chunks are loaded so the loop bound, chunkLengths' size, grows while characters
            // are still owed.
            while(offset > this.totalLength && this.loadedPos < this.charSource.getLength()) {
                loadUpTo(this.loadedPos+1);
            }
        }
        // If the source ends before cnt is met, the shorter text read so far is returned.
        if (sb.length() > 0) return sb.toString();
        throw SqlErrors.createSqlException("Internal error for getSubString",217353);
    }

    public Reader getCharacterStream() throws SQLException {
        return new CharBlockReader(this.byteSource,this.charSource,this.charset);
    }

    public InputStream getAsciiStream() throws java.sql.SQLException {
        return new DataSourceInputStream(this.byteSource,this.charSource);
    }

    /**
     * The pattern is encoded in the CLOB's charset, and the search runs on raw bytes through the
     * shared Blob search.
     */
    public long position(String pattern,long start) throws SQLException {
        checkOpen();
        byte[] patternBytes = StringUtil.getBytes(pattern,charset);
        return ReadOnlyBlob.searchPosition(this.byteSource,this.charSource, patternBytes, start);
    }

    /**
     * The whole other CLOB is read into one String; its length is cast to int.
     */
    public long position(java.sql.Clob clob,long pos) throws SQLException {
        return position(clob.getSubString(1,(int)clob.length()),pos);
    }

    public int setString(long position, String str) throws SQLException {
        return setString(position,str,0,str == null ? 0 : str.length());
    }

    public int setString(long param, String str, int offset, int length) throws SQLException {
        throw new java.lang.UnsupportedOperationException("Method setString() not yet implemented.");
    }

    public OutputStream setAsciiStream(long pos) throws SQLException {
        throw new java.lang.UnsupportedOperationException("Method setAsciiStream() not yet implemented.");
    }

    public Writer setCharacterStream(long pos) throws SQLException {
        throw new java.lang.UnsupportedOperationException("Method setCharacterStream() not yet implemented.");
    }

    public void truncate(long len) throws SQLException {
        throw new java.lang.UnsupportedOperationException("Method truncate() not yet implemented.");
    }

    // ---- JDBC 4 members ----

    /** Releases the store; later calls fail as on a closed CLOB. */
    public synchronized void free() throws SQLException {
        this.byteSource = null;
        this.charSource = null;
        this.chunkCache = null;
    }

    public java.io.Reader getCharacterStream(long pos, long length) throws SQLException {
        return new java.io.StringReader(getSubString(pos, (int) length));
    }
}
