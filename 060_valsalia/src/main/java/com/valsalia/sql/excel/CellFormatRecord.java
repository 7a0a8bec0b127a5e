package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

/**
 * A row (ROW, opcode 0x208): its number (fontIndex), how many cells it spans from column 0
 * (formatIndex), its height in twips with bit 15 marking the default height, its options (hidden
 * 0x20, has a format 0x80) and that format's XF index (parentStyle).
 */
class CellFormatRecord extends ContinuableRecord {
    /** The default height: 255 twips with the default-height bit. */
    protected static final int NO_STYLE = 0x80FF;
    private static final int HIDDEN = 0x20;
    private static final int FORMATTED = 0x80;

    protected int fontIndex;
    protected int formatIndex;
    private int height;
    private int options = 0x100;
    protected int parentStyle = 15;

    protected CellFormatRecord(int opcode, ByteArrayBuilder data) {
        super(opcode);
        fontIndex = data.getInt(0, 2);
        formatIndex = data.getInt(4, 2);
        height = data.getInt(6, 2);
        options = data.getInt(12, 2);
        parentStyle = data.getInt(14, 2) & 0xfff;
    }

    protected CellFormatRecord(int row, int height, boolean hidden) {
        super(0x208);
        fontIndex = row;
        this.height = height;
        setHidden(hidden);
    }

    protected void setStyleIndex(int height) {
        this.height = height;
    }

    protected void setHidden(boolean hidden) {
        options = hidden ? options | HIDDEN : options & ~HIDDEN;
    }

    protected boolean hasParentStyle() {
        return (options & FORMATTED) != 0;
    }

    protected byte[] serialize(BiffContext ctx) {
        ByteArrayBuilder buf = new ByteArrayBuilder(16);
        buf.writeShort(fontIndex);
        buf.writeShort(0);
        buf.writeShort(formatIndex);
        buf.writeShort(height);
        buf.writeShort(0);
        buf.writeShort(0);
        buf.writeShort(options);
        buf.writeShort(parentStyle);
        return buf.toByteArray();
    }
}
