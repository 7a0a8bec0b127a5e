/*
 * Presents an ordered list of ByteRange segments, each an offset and a length in some underlying
 * source, as one logical byte sequence whose size is kept in length. appendRange merges a range
 * into the last segment when tryExtend accepts it. appendByte can add tagged segments that carry a
 * boundary flag. copyRange slices another list by logical position. readBytes maps logical
 * positions to source offsets and reads them through a ChunkReader, and writeTo streams a run of
 * segments into a BinaryWriter.
 */
package com.dorlafen.concurrent;

import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;

public class ByteRangeList {
    private ObjectArrayList segments;
    /**
     * Running sum of all segment lengths, updated on every append.
     */
    private int length;
    /**
     * One-byte scratch buffer for readByte; both read methods are synchronized, so two callers
     * never use it at the same time.
     */
    private byte[] singleByte;
    /**
     * Logical start of the segment at cursorIndex; together the two let consecutive forward reads
     * resume without rescanning from the first segment.
     */
    private int cursorPos;
    private int cursorIndex;

    public ByteRangeList() {
        this.segments = new ObjectArrayList();
        this.singleByte = new byte[1];
        this.cursorPos = 0;
        this.cursorIndex = 0;
    }

    public int segmentCount() {
        return this.segments.size();
    }

    public int getLength() {
        return this.length;
    }

    public void appendByte(byte kind, long offset, long length, boolean boundary) {
        // Kind 61 goes through appendRange and may merge with the last segment; any other kind is
        // stored as a segment of its own, with its kind and boundary flag.
        if (kind == 61) {
            this.appendRange(offset, length);
        } else {
            this.segments.add(new ByteRange(kind, offset, length, boundary));
            this.length = (int) (this.length + length);
        }

    }

    // Extends the last segment when the new range continues it.
    public void appendRange(long offset, long length) {
        // A length of zero or less adds nothing.
        if (length > 0L) {
            if (this.segments.size() > 0 && ((ByteRange) this.segments.getChecked(this.segments.size() - 1)).tryExtend(offset, length)) {
                this.length = (int) (this.length + length);
            } else {
                this.segments.add(new ByteRange(offset, length));
                this.length = (int) (this.length + length);
            }
        }

    }

    public void copyRange(ByteRangeList source, long start, long count) {
        if (count > 0L) {
            int index = 0;

            ByteRange segment;
            // segmentStart is the logical start of the current source segment, and the scan stops
            // once it passes the end of the requested slice. Example: source segments (offset 100,
            // length 10) and (500, 10) with start 8 and count 5: the first segment yields (108, 2)
            // and start becomes 10, then the second yields (500, 3).
            for (int segmentStart = 0; index < source.segments.size() && segmentStart <= start + count; index++) {
                segment = (ByteRange) source.segments.getChecked(index);
                // A segment that ends exactly at start gives available 0, which appendRange
                // ignores.
                if (segmentStart + segment.length >= start) {
                    long sourceOffset = segment.offset + start - segmentStart;
                    long available = segment.length - (start - segmentStart);
                    if (available > count) {
                        available = count;
                    }

                    this.appendRange(sourceOffset, available);
                    count -= available;
                    if (count <= 0L) {
                        return;
                    }

                    start += available;
                }

                segmentStart = (int) (segmentStart + segment.length);
            }

        }
    }

    public synchronized int readByte(long position, ChunkReader reader) throws SQLException {
        int count = this.readBytes(position, this.singleByte, 0, 1, reader);
        // Masking returns the byte as 0 to 255, which leaves -1 free to mean nothing was read.
        return count > 0 ? this.singleByte[0] & 255 : -1;
    }

    // Reads through a cursor that is kept between calls and rewound when reading backwards.
    public synchronized int readBytes(long position, byte[] buffer, int offset, int length, ChunkReader reader) throws SQLException {
        int total = 0;
        ByteRange segment;
        if (length > 0) {
            // A read behind the cursor restarts the scan from the first segment.
            if (this.cursorPos > position) {
                this.cursorPos = 0;
                this.cursorIndex = 0;
            }

            while (this.cursorIndex < this.segments.size() && this.cursorPos <= position + length) {
                segment = (ByteRange) this.segments.getChecked(this.cursorIndex);
                // Segments that end before position are only stepped over.
                if (this.cursorPos + segment.length >= position) {
                    long sourceOffset = segment.offset + position - this.cursorPos;
                    // Example: cursorPos 10, segment offset 300 and length 20, position 15 give
                    // sourceOffset 305 and a chunk of 15, cut down to length if that is smaller.
                    int chunk = (int) (segment.length - (position - this.cursorPos));
                    if (chunk > length) {
                        chunk = length;
                    }

                    int read = reader.readAt(sourceOffset, buffer, offset, chunk);
                    if (read > 0) {
                        total += read;
                    }
                    // A short read ends the call and returns the partial total; a negative read
                    // adds nothing to it.
                    if (read < chunk) {
                        break;
                    }
                    length -= chunk;
                    // Breaking here leaves the cursor on the segment just read, so the next
                    // sequential call starts from that segment.
                    if (length <= 0) {
                        break;
                    }

                    offset += chunk;
                    position += (long) chunk;
                }

                this.cursorPos = (int) (this.cursorPos + segment.length);
                this.cursorIndex++;
            }
        }

        return total;
    }

    // Copies segments from the given index on, stopping before the next boundary segment.
    public int writeTo(int startIndex, BinaryWriter writer, ChunkReader reader) throws SQLException {
        int index;
        for (index = startIndex; index < this.segments.size(); index++) {
            ByteRange segment = (ByteRange) this.segments.getChecked(index);
            // A boundary segment at startIndex itself is copied, and the next boundary ends the
            // run. Example: segments B, x, y, B read from index 0 copy indexes 0 to 2 and return
            // 2. With no later boundary, the return value is segments.size().
            if (segment.boundary && index > startIndex) {
                index--;
                break;
            }

            // ensureCapacity supplies a buffer big enough for the whole segment at the current
            // position. The position then advances only by the bytes actually read.
            int read = reader.readAt(segment.offset, writer.ensureCapacity(writer.position() + (int) segment.length), writer.position(), (int) segment.length);
            writer.setPosition(writer.position() + read);
        }

        return index;
    }
}
