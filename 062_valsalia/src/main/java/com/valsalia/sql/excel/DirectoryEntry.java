package com.valsalia.sql.excel;

import com.valsalia.concurrent.SectorMap;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

/**
 * One 128-byte entry of a compound document's directory: the name (UTF-16LE), the type (2 a
 * stream, 5 the root), the red-black colour, the left (previous) and right (next) siblings and the
 * first child, the first sector and the size of the stream. The class id, state bits and times
 * are kept as read and written back unchanged.
 */
class DirectoryEntry {
    /** The entries an .xls file holds, in the order the directory keeps them. */
    static final String[] STANDARD_NAMES = {"Root Entry", "Workbook", "\u0005SummaryInformation",
            "\u0005DocumentSummaryInformation"};

    String name;
    byte type;
    byte color;
    int previous = -1;
    int next = -1;
    int child = -1;
    int startSector;
    int size;
    /** The stream's ranges in the file, found when the entry is first read. */
    SectorMap entryStream;
    private byte[] details = new byte[36];

    DirectoryEntry(int startSector, String name, byte type, byte color) {
        this.startSector = startSector;
        this.name = name;
        this.type = type;
        this.color = color;
    }

    DirectoryEntry(DirectoryEntry other) {
        name = other.name;
        type = other.type;
        color = other.color;
        previous = other.previous;
        next = other.next;
        child = other.child;
        startSector = other.startSector;
        size = other.size;
        details = other.details.clone();
    }

    DirectoryEntry(SerialBuffer buf, int offset) {
        int nameBytes = buf.getUnsignedLittleEndian(offset + 64, 2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < Math.min(nameBytes, 64); i += 2) {
            char c = (char) buf.getUnsignedLittleEndian(offset + i, 2);
            if (c == 0)
                break;
            sb.append(c);
        }
        name = sb.toString();
        byte[] b = buf.getBuffer();
        type = b[offset + 66];
        color = b[offset + 67];
        previous = buf.getUnsignedLittleEndian(offset + 68, 4);
        next = buf.getUnsignedLittleEndian(offset + 72, 4);
        child = buf.getUnsignedLittleEndian(offset + 76, 4);
        System.arraycopy(b, offset + 80, details, 0, 36);
        startSector = buf.getUnsignedLittleEndian(offset + 116, 4);
        size = buf.getUnsignedLittleEndian(offset + 120, 4);
    }

    /** The entry's 128 bytes as the directory stores them. */
    byte[] serialize(WriteContext ctx) {
        byte[] out = new byte[128];
        int n = Math.min(name.length(), 31);
        for (int i = 0; i < n; i++)
            ByteCodec.putLittleEndian(name.charAt(i), out, i * 2, 2);
        ByteCodec.putLittleEndian(name.length() == 0 ? 0 : (n + 1) * 2, out, 64, 2);
        out[66] = type;
        out[67] = color;
        ByteCodec.putLittleEndian(previous, out, 68, 4);
        ByteCodec.putLittleEndian(next, out, 72, 4);
        ByteCodec.putLittleEndian(child, out, 76, 4);
        System.arraycopy(details, 0, out, 80, 36);
        ByteCodec.putLittleEndian(startSector, out, 116, 4);
        ByteCodec.putLittleEndian(size, out, 120, 4);
        return out;
    }
}
