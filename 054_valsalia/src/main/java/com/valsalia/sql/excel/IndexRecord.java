/*
 * Holds a row-range index: first and last row, a 32-bit offset field, and one 32-bit offset per
 * 32-row block. A record is parsed from bytes or created with zeroed offsets for rows 0 to
 * lastRow. serialize writes it back with 32-bit row numbers in BIFF8 and 16-bit ones otherwise.
 */
package com.valsalia.sql.excel;

class IndexRecord
extends WritableRecord {

    protected int             reserved;

    private int               firstRow, lastRow;

    /**
     * Read and written as a 32-bit value right after the row range.
     */
    protected int             dbCellOffset;

    /**
     * One entry per 32-row block from firstRow to lastRow.
     */
    private com.valsalia.global.IntList blockOffsets;

    /**
     * index is a block number. Only entries already created by a constructor can be replaced.
     */
    protected void setBlockOffset(int index, int offset) {
        blockOffsets.set( index, offset );
    }

    protected IndexRecord(int type, com.valsalia.global.ByteArrayBuffer reader, BiffWorkbook context) {
        super( type );
        // The body starts with 4 reserved bytes, which are skipped.
        int pos = 4;
        if( context.isBiff8() ) {
            firstRow = reader.getInt( pos, 4 );
            pos += 4;
            lastRow = reader.getInt( pos, 4 );
            pos += 4;
        }
        else {
            firstRow = reader.getInt( pos, 2 );
            pos += 2;
            lastRow = reader.getInt( pos, 2 );
            pos += 2;
        }
        dbCellOffset = reader.getInt( pos, 4 );
        pos += 4;
        // The block count is ceil((lastRow - firstRow) / 32), capped at the offsets actually
        // present and floored at 0. Rows 0 to 70 need 3 blocks, but only 2 are read if just 8
        // bytes remain.
        int blockCount = ( lastRow - firstRow ) / 32;
        if( ( lastRow - firstRow ) % 32 != 0 ) blockCount++;
        int availableBlocks = ( reader.size() - pos ) / 4;
        if( blockCount > availableBlocks ) blockCount = availableBlocks;
        if( blockCount < 0 ) blockCount = 0;
        blockOffsets = new com.valsalia.global.IntList( blockCount );
        for( int index = 0; index < blockCount; index++ ) {
            blockOffsets.add( reader.getInt( pos, 4 ) );
            pos += 4;
        }
    }

    /**
     * firstRow stays 0, so lastRow 70 gives 3 zero offsets.
     */
    protected IndexRecord(int lastRow) {
        super( 523 );
        this.lastRow = lastRow;
        int blockCount = ( this.lastRow - firstRow ) / 32;
        if( ( this.lastRow - firstRow ) % 32 != 0 ) blockCount++;
        blockOffsets = new com.valsalia.global.IntList( blockCount );
        for( int index = 0; index < blockCount; index++ )
            blockOffsets.add( 0 );// fill 0
    }

    protected byte[] serialize(BiffWorkbook context) {
        com.valsalia.global.ByteArrayBuffer writer = new com.valsalia.global.ByteArrayBuffer( 256 );
        // The first 4 bytes are skipped, and the reserved field is not written.
        writer.setPosition( 4 );// reserved
        if( context.isBiff8() ) {
            writer.writeInt( firstRow );
            writer.writeInt( lastRow );
        }
        else {
            writer.writeShort( firstRow );
            writer.writeShort( lastRow );
        }
        writer.writeInt( dbCellOffset );
        for( int index = 0; index < blockOffsets.size(); index++ )
            writer.writeInt( blockOffsets.get( index ) );
        return writer.toByteArray();
    }
}
