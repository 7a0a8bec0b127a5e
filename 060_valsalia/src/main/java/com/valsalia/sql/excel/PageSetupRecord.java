/*
 * Moves a sheet's page setup between fields and a fixed 34-byte body of 2-byte integers and two
 * 8-byte doubles. The BIFF8 flag of the context picks default values for a new record and one
 * extra option bit when writing. serialize ORs option bits derived from the fields into options
 * before writing it.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ByteConverter;

class PageSetupRecord extends ContinuableRecord {
    private int paperSize;
    private int scale;
    private int widthFlag;
    private int pageStart;
    private int fitWidth;
    private int fitHeight;
    private int options;
    private int horizontalResolution;
    private int verticalResolution;
    private double headerMargin;
    private double footerMargin;
    private int copies;

    protected PageSetupRecord(int opcode, ByteArrayBuilder data, BiffContext ctx) {
        super(opcode);

        paperSize = data.readUnsigned(0, 2);
        scale = data.readUnsigned(2, 2);
        pageStart = data.readUnsigned(4, 2);
        fitWidth = data.readUnsigned(6, 2);
        fitHeight = data.readUnsigned(8, 2);
        options = data.readUnsigned(10, 2);
        // widthFlag mirrors only bit 0x2 of options, so any other option bits are ignored here.
        if ((options & 0x2) != 0) {
            widthFlag = 2;
        } else {
            widthFlag = 0;
        }
        horizontalResolution = data.readUnsigned(12, 2);
        verticalResolution = data.readUnsigned(14, 2);
        // The margins are stored as IEEE doubles at offsets 16 and 24.
        headerMargin = Double.longBitsToDouble(data.readLong(16, 8));
        footerMargin = Double.longBitsToDouble(data.readLong(24, 8));
        copies = data.readUnsigned(32, 2);
    }

    protected PageSetupRecord(BiffContext ctx) {
        super(0xa1);

        // The defaults differ between BIFF8 and older formats for widthFlag, horizontal
        // resolution, scale and copies. Both margins default to 0.5.
        widthFlag = ctx.isBiff8() ? 0 : 2;
        headerMargin = 0.5D;
        footerMargin = 0.5D;
        paperSize = 0;
        horizontalResolution = ctx.isBiff8() ? 0 : 32;
        verticalResolution = 0;
        fitWidth = 1;
        fitHeight = 1;
        pageStart = 1;
        scale = (ctx.isBiff8() ? 285 : 86);
        copies = (ctx.isBiff8() ? 0 : 936);
    }

    protected byte[] serialize(BiffContext ctx) {
        // The offsets match those read by the parsing constructor, so a parsed record writes back
        // to the same layout.
        byte[] ret = new byte[34];

        ByteConverter.putInt(paperSize, ret, 0, 2);
        ByteConverter.putInt(scale, ret, 2, 2);
        ByteConverter.putInt(pageStart, ret, 4, 2);
        ByteConverter.putInt(fitWidth, ret, 6, 2);
        ByteConverter.putInt(fitHeight, ret, 8, 2);

        // Bits are only ever added to the current options, never cleared. For a new non-BIFF8
        // record (widthFlag 2, paperSize 0, pageStart 1) the result is 2 | 4 | 64 = 70; for a new
        // BIFF8 record it is 4.
        if (widthFlag == 2) {
            options |= 2;
        }
        if (paperSize == 0) {
            options |= 4;
        }
        if (!ctx.isBiff8()) {
            if (paperSize == 0) {
                options |= 64;
            }
        }
        if (pageStart > 1) {
            options |= 128;
        }

        ByteConverter.putInt(options, ret, 10, 2);

        ByteConverter.putInt(horizontalResolution, ret, 12, 2);
        ByteConverter.putInt(verticalResolution, ret, 14, 2);

        ByteConverter.putLong(Double.doubleToLongBits(headerMargin), ret, 16, 8);
        ByteConverter.putLong(Double.doubleToLongBits(footerMargin), ret, 24, 8);

        ByteConverter.putInt(copies, ret, 32, 2);
        return ret;
    }
}
