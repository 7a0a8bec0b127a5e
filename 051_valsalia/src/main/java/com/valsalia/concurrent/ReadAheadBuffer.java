/*
 * Wraps a FileAccess with a single cached window, buffer2, that covers delegate bytes
 * bufStart..bufEnd inclusive; the window is empty whenever bufEnd < bufStart, as it is at the
 * start. seek only records pointer, while read and write act at pointer through readCached and
 * writeCached, which position the delegate themselves. Reads refill the window from a
 * bufferSize-aligned start. Writes go straight to the delegate and are also copied into the window
 * so later reads see them. setLength and length keep the window consistent with the end of the
 * file.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class ReadAheadBuffer extends FileDelegate {
    private byte[] buffer2;
    private int bufferSize;
    private boolean dirty = false;
    /**
     * Long.MAX_VALUE and -1 make every range test miss until the window is first filled.
     */
    private long bufStart = Long.MAX_VALUE, bufEnd = -1;
    /**
     * Logical position; the delegate's own position is not kept in step and is set before each
     * access.
     */
    private long pointer = -1;

    public ReadAheadBuffer(FileAccess file) throws SQLException {
        super(file);
        bufferSize = 2048;
        buffer2 = new byte[bufferSize];
    }

    public ReadAheadBuffer(FileAccess file, int bufferSize) throws SQLException {
        super(file);
        this.bufferSize = bufferSize;
        buffer2 = new byte[bufferSize];
    }

    protected void close() throws SQLException {
        flushBuffer();
        super.close();
    }

    public void seek(long newposition) throws SQLException {
        pointer = newposition;
    }

    public int read(byte[] buf2, int ofs, int len) throws SQLException{
        int result = readCached(pointer,buf2,ofs,len); /*delay seek to serve*/
        if(result>0)
            pointer+=result;
        return result;
    }

    public void write(byte[] buf2, int ofs, int len)throws SQLException{
        writeCached(pointer,buf2,ofs,len);
        pointer += len;
    }

    protected void setLength(long newlength) throws SQLException {
        if(bufStart<newlength){
            flushBuffer();
            // Trims the window so it holds no bytes past the new end; for example, bufStart 4096,
            // bufEnd 6143 and newlength 5000 give bufEnd 4999.
            if(bufEnd>=newlength)
                bufEnd = newlength-1;
        }
        else{
            // The window lies entirely at or beyond the new end, or is empty, so it is discarded.
            dirty = false;
            bufStart = Long.MAX_VALUE;
            bufEnd = -1;
        }

        super.setLength(newlength);
    }

    protected long length() throws SQLException {
        // Flushing first makes the delegate's length include any buffered bytes.
        flushBuffer();
        return super.length();
    }

    private void flushBuffer() throws SQLException{
        if(dirty){ /*Note. [readCached] method may call flushBuffer. */
            delegate.seek(bufStart);
            delegate.write(buffer2,0, (int)(bufEnd-bufStart)+1);
            dirty = false;
        }
    }
    private int readCached(long newpointer, byte[] buf2, int ofs, int len) throws SQLException{
        flushBuffer();
        // Requests larger than the window go straight to the delegate, as do reads within the
        // first bufferSize bytes while a non-empty window sits elsewhere.
        if(len>bufferSize || (newpointer<bufferSize && bufEnd>=bufStart && bufStart>0)){
            delegate.seek(newpointer);
            return delegate.read(buf2,ofs,len);
        }
        else if(newpointer<bufStart || newpointer>bufEnd){ //fill buffer2, include result
            // Aligns the window start; with bufferSize 2048, pointer 5000 gives start 4096.
            long start = (newpointer/bufferSize)*bufferSize;
            delegate.seek(start);
            int len2 = delegate.read(buffer2,0,bufferSize);
            bufStart = start;
            bufEnd = start+len2-1;
            // A short read that ends before the requested pointer means end of file, so -1 is
            // returned.
            if(!(newpointer>=bufStart && newpointer<=bufEnd))
                return -1;
        }

        // Bytes available from pointer to the window end, capped at len.
        int drop = (int)(bufEnd-newpointer)+1;
        if(drop>=len)
            drop = len;

        System.arraycopy(buffer2,(int)(newpointer-bufStart) ,buf2,ofs,drop);

        if(drop<len){ //read the rest after the buffer
            // Recurses for the remainder, which refills the window at the next aligned block.
            int len3 = readCached(bufEnd+1,buf2,ofs+drop,len-drop);
            if(len3>0)
                drop += len3;
        }

        return drop;
    }

    private void writeCached(long newpointer, byte[] buf2, int ofs, int len) throws SQLException {
        if (dirty) {
            // The write lands inside the window or right after it and still fits within bufferSize
            // bytes from bufStart.
            if (newpointer >= bufStart && newpointer <= bufEnd + 1 &&
                bufferSize >= (int) (newpointer - bufStart) + len) {
                System.arraycopy(buf2, ofs, buffer2, (int) (newpointer - bufStart), len);
                if (newpointer + len - 1 > bufEnd) {
                    bufEnd = newpointer + len - 1;
                }
                return;
            } else { /*flush buffer2 if new area is out of range of buffer2 */
                flushBuffer();
            }
        }

        // Write-through: the delegate always receives the bytes, and the window is only updated to
        // match.
        delegate.seek(newpointer);
        delegate.write(buf2,ofs,len);

        // The write starts inside the window or exactly at its end, so it can be merged into the
        // cached bytes.
        if(newpointer>=bufStart && newpointer<=bufEnd+1){ //ok to append.
            if(bufferSize >= (int)(newpointer-bufStart) + len ){
                System.arraycopy(buf2,ofs,buffer2,(int)(newpointer-bufStart),len);
                if(newpointer+len-1>bufEnd){
                    bufEnd=newpointer+len-1;
                }
                return;
            }

            // Too long to merge but within one window, so the window restarts at the written
            // range.
            if(len<=bufferSize){ /*bufStart = newpointer, clear buffer2 and start new,*/
                System.arraycopy(buf2,ofs,buffer2,0,len);
                bufStart = newpointer;
                bufEnd = bufStart+len-1;
                return;
             }
         }
        else if(newpointer>bufEnd|| newpointer+len<=bufStart){ //outside of buffer2.
            if(len<=bufferSize){
                if(bufEnd<bufStart){ //buffer2 is empty.
                    System.arraycopy(buf2,ofs,buffer2,0,len);
                    bufStart = newpointer;
                    bufEnd = bufStart+len-1;
                    return;
                }
                // Writes of 32 bytes or less outside a non-empty window leave it untouched;
                // because they do not overlap it, its cached bytes stay valid.
                if(len>32 && (newpointer>=bufferSize || bufEnd<bufStart || bufStart<=0)){
                    System.arraycopy(buf2,ofs,buffer2,0,len);
                    bufStart = newpointer;
                    bufEnd = bufStart+len-1;
                    return;
                }
                return;
            }
         }

        // All remaining cases, such as writes that overlap the window without fitting into it,
        // drop the window so stale bytes cannot be served.
        bufStart = Long.MAX_VALUE;
        bufEnd = -1;
    }
}
