/*
 * Reads and writes a tree of drawing records, each with an 8-byte header of 2-byte flags, 2-byte
 * type and 4-byte data length. The parsing constructor reads that header at a given offset. A
 * container then parses its children recursively; a leaf instead copies a type-specific number of
 * data bytes. writeTo recomputes each length from children or data before writing header and body
 * depth-first, with getSize supplying header-plus-body totals for parent lengths. The static
 * factories build preset leaves and containers ready for writing.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

class EscherRecord {

    protected static final int NONE = 0;
    protected static final int DGG_CONTAINER = 0xf000;
    protected static final int DGG = 0xf001;
    protected static final int BSTORE_CONTAINER = 0xf002;
    protected static final int DG_CONTAINER = 0xf003;
    protected static final int SPGR_CONTAINER = 0xf004;
    protected static final int SPGR = 0xf006;
    protected static final int SP = 0xf007;
    protected static final int OPT = 0xf008;
    protected static final int TERTIARY_OPT = 0xf009;
    protected static final int CHILD_ANCHOR = 0xf00a;
    protected static final int CLIENT_ANCHOR = 0xf00b;
    protected static final int BLIP_REF = 0xf010;
    protected static final int BLIP_DIB = 0xf011;
    protected static final int CLIENT_DATA = 0xf00d;
    protected static final int SOLVER = 0xf11e;
    protected static final int BSE = 0xf006 + 0x10;
    protected static final int SPLIT_MENU = 0xf11a;
    protected static final int DGG_INFO = 0xf118;
    protected static final int SECONDARY_OPT = 0xf120;
    protected static final int CLIENT_TEXTBOX = 0xf00c;
    protected static final int DELETED_SHAPE = 0xf00e;
    protected static final int DELETED_BLIP = 0xf00f;
    protected static final int SPLIT_MENU_COLORS = 0xf11f;
    protected static final int SP_CONTAINER = 0xf001 + 0x4;
    protected static final int BLIP_STORE_ENTRY = 0xf000 + 0x12;
    protected static final int BLIP_EMF = 0xf000 + 0x13;
    protected static final int BLIP_WMF = 0xf000 + 0x14;
    protected static final int BLIP_PICT = 0xf000 + 0x15;
    protected static final int BLIP_JPEG = 0xf000 + 0x17;
    protected static final int BLIP_PNG = 0xf000 + 0x19;
    protected static final int SOLVER_CONTAINER = 0xf002 + 0x120;

    // low 4 bits: version, upper 12 bits: instance
    private int flags;
    int recordType;
    int dataLength;
    byte[] data;
    private RecordList children;

    private int getInstance() {
        // Masks off the version nibble and shifts down, so flags 0x0012 give instance 1.
        return (flags & 0xfff0) >> 4;
    }

    protected void setInstance(int instance) {
        // Keeps the current version nibble and replaces everything above it with the new instance.
        flags = (instance << 4) | getVersion();
    }

    private int getVersion() {
        return flags & 0xF;
    }

    protected void setVersion(int version) {
        flags = (getInstance() << 4) | (version & 0xF);
    }

    protected boolean isContainer() {
        // A version nibble of 0xF is what marks a record as a container, both when parsing and
        // when writing.
        return getVersion() == 0xf;
    }

    protected void setContainer(boolean container) {
        if (container) {
            flags |= 0xf;
        } else {
            // Clearing the container mark zeroes the whole version nibble, so a leaf ends up with
            // version 0 until setVersion is called.
            flags &= 0xfff0;
        }
    }

    protected void addChild(EscherRecord rec) {
        if (children == null) {
            this.children = new RecordList();
        }
        children.add(rec);
    }

    /**
     * Returns 8 header bytes plus the body, where raw data takes precedence over children; a
     * container with no children counts as just 8.
     */
    protected int getSize() {
        int dataSize = 0;
        if (data != null) {
            dataSize = data.length;
        } else if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                EscherRecord rec = (EscherRecord) children.get(i);
                dataSize += rec.getSize();
            }
        }
        return dataSize + 8;
    }

    int headerLength;
    protected Object[] values;

    protected EscherRecord(int type) {
        recordType = type;
    }

    protected EscherRecord(ByteArrayBuilder buf, int offset) throws SQLException {
        boolean container;
        int length;

        // headerLength is set from the starting offset plus 4 and is not used elsewhere in this
        // class.
        headerLength = 4 + offset;

        // Read the flags
        flags = buf.readUnsigned(offset, 2);
        offset += 2;

        // Read the record type
        recordType = buf.readUnsigned(offset, 2);
        offset += 2;

        // Read the data length
        dataLength = buf.readUnsigned(offset, 4);
        offset += 4;

        container = isContainer();

        // For containers, the switch only accepts known types and copies no data bytes. Any other
        // type code throws with error code 40960.
        if (container) {
            switch (recordType) {
                case DGG:
                    length = 0;
                    break;

                case BSTORE_CONTAINER:
                    length = 0;
                    break;

                case DG_CONTAINER:
                    length = 0;
                    break;

                case SPGR_CONTAINER:
                    length = 0;
                    break;

                case SP_CONTAINER:
                    length = 0;
                    break;

                default:
                    throw SQLState.SQLException(
                            "A unknown object type "
                            + recordType + ".", 40960);
            }
        } else {
            // For a leaf, the type fixes how many data bytes are copied. CLIENT_ANCHOR and
            // SOLVER_CONTAINER take their full declared dataLength, while the other types take a
            // fixed count that can differ from dataLength.
            switch (recordType) {
                case DGG:
                    length = 8;
                    break;

                case OPT:
                    length = 8;
                    break;

                case CHILD_ANCHOR:
                    length = 8;
                    break;

                case CLIENT_ANCHOR:
                    length = dataLength;
                    break;

                case CLIENT_DATA:
                    length = 0;
                    break;

                case DG_CONTAINER:
                    length = 48;
                    break;

                case BSTORE_CONTAINER:
                    length = 8;
                    break;

                case TERTIARY_OPT:
                    length = 16;
                    break;

                case BLIP_REF:
                    length = 18;
                    break;

                case BLIP_DIB:
                    length = 0;
                    break;

                case SPGR_CONTAINER:
                    length = 8;
                    break;

                case SOLVER:
                    length = 16;
                    break;

                case DGG_INFO:
                    length = 4;
                    break;

                case DELETED_BLIP:
                    length = 16;
                    break;

                case BLIP_JPEG:
                    length = 8;
                    break;

                case SOLVER_CONTAINER:
                    length = dataLength;
                    break;

                default:
                    throw SQLState.SQLException(
                            "A unknown object type "
                            + recordType + ".", 40960);
            }
        }
        // Checked before any copy, so a leaf whose fixed length runs past the buffer end throws
        // instead of reading out of range.
        if (offset + length > buf.size()) { // too few bytes
            throw SQLState.SQLException(
                    "A sheet can't have more than 256 columns.", 139264);
        }
        if (container) {
            // Children are parsed only when the declared length fits in the remaining bytes.
            // Otherwise the container keeps no children and no data.
            if (dataLength <= buf.size() - offset) { // reasonable container
                this.children = new RecordList();
                // Each child advances the position by its 8-byte header plus its declared
                // dataLength, whatever number of bytes was copied for it.
                for (int i = 0; i < dataLength;) {
                    // Recursion: each child reads its own header at the current offset and throws
                    // on an unknown type, which aborts the whole parse.
                    EscherRecord rec = new EscherRecord(buf, offset);
                    children.add(rec);
                    i += 8 + rec.dataLength;
                    offset += 8 + rec.dataLength;
                }
            }
        } else {
            // A zero length leaves data null, so CLIENT_DATA and BLIP_DIB leaves carry no body.
            if (length > 0) {
                this.data = ArrayUtil.copyRange(buf.getBytes(), offset, length);
            }
        }
    }

    protected void writeTo(ByteArrayBuilder buf) {
        buf.writeShort(flags);
        buf.writeShort(recordType);
        // A container with children gets its length from their sizes. One without children keeps
        // the dataLength it was parsed or built with.
        if (isContainer()) {
            if (children != null) {
                this.dataLength = 0;
                for (int i = 0; i < children.size(); ++i) {
                    EscherRecord rec = (EscherRecord) children.get(i);
                    this.dataLength += rec.getSize();
                }
            }
        } else {
            // A leaf's length is its data length, or 0 when data is null.
            this.dataLength = (data == null) ? 0 : data.length;
        }
        buf.writeInt(dataLength);
        // Children take precedence over data here, the reverse of getSize, so a record should hold
        // only one of the two.
        if (children != null) {
            for (int i = 0; i < children.size(); ++i) {
                EscherRecord rec = (EscherRecord) children.get(i);
                rec.writeTo(buf);
            }
        } else {
            buf.write(data);
        }
    }

    protected static EscherRecord createContainer(int recordType) {
        EscherRecord ret = new EscherRecord(recordType);
        ret.setContainer(true);
        return ret;
    }

    protected static EscherRecord createEmpty() {
        EscherRecord ret = new EscherRecord(CLIENT_DATA);
        ret.setContainer(false);
        return ret;
    }

    /**
     * Writes id = blockId + 1 and max = 1024 + id + 1 as two 4-byte values; blockId 0 gives id 1
     * and max 1026. The flags end up as instance 1 with version 0.
     */
    protected static EscherRecord createBlockRef(int blockId) {
        int id = 1 + blockId;
        int max = 1024 + id + 1;

        byte[] data = new byte[8];

        ByteConverter.putInt(id, data, 0, 4);
        ByteConverter.putInt(max, data, 4, 4);

        EscherRecord ret = new EscherRecord(OPT);
        ret.setContainer(false);
        ret.setInstance(0x1);
        ret.data = data;

        return ret;
    }

    /**
     * Builds a leaf with version 1 and 16 zero bytes of data.
     */
    protected static EscherRecord createProperties() {
        byte[] blankBytes = new byte[16];
        EscherRecord ret = new EscherRecord(TERTIARY_OPT);
        ret.setContainer(false);
        ret.setVersion(0x1);
        ret.data = blankBytes;
        return ret;
    }

    /**
     * The argument goes into the instance bits, not the type; the record type is fixed to DGG and
     * marked as a container.
     */
    protected static EscherRecord createWithInstance(int recordType) {
        EscherRecord ret = new EscherRecord(DGG);
        ret.setContainer(true);
        ret.setInstance(recordType);
        return ret;
    }

    /**
     * Stores high then low as two 4-byte values under type CHILD_ANCHOR, with version 2. The
     * recordType argument becomes the instance.
     */
    protected static EscherRecord createPair(int recordType, int high, int low) {
        byte[] data = new byte[8];
        ByteConverter.putInt(high, data, 0, 4);
        ByteConverter.putInt(low, data, 4, 4);

        EscherRecord ret = new EscherRecord(CHILD_ANCHOR);
        ret.setContainer(false);
        ret.setVersion(0x2);
        ret.setInstance(recordType);
        ret.data = data;
        return ret;
    }
}
