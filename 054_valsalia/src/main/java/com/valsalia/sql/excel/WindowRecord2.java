/*
 * Parses a byte stream of sub-records, each a two-byte id, a two-byte size and a body. It keeps
 * the fields of sub-record 21 and copies the others, header included, into extraRecords. serialize
 * writes sub-record 21 back from those fields, then the saved copies and a four-byte trailer. When
 * col1 is 5, 8 or 20 it returns a fixed-layout body instead. The second constructor starts from
 * default values and one built-in sub-record 13, so both constructors feed the same serialize.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class WindowRecord2 extends WritableRecord {
    protected static final int TYPE_25 = 25;
    private static final int FLAG_ONE = 1;
    private static final int FLAG_TWO = 2;
    protected static final int TYPE_5 = 5;
    private static final int SIZE_6 = 6;
    protected static final int SIZE_7 = 7;
    protected static final int TYPE_8 = 8;
    private static final int SIZE_14 = 14;
    private static final int SIZE_12 = 12;
    private static final int SIZE_13 = 13;
    private static final int SIZE_14_ALT = 14;
    private static final int SIZE_15 = 15;
    private static final int SIZE_18 = 18;
    private static final int SIZE_19 = 19;
    protected static final int SIZE_20 = 20;
    private static final int SIZE_30 = 30;
    private static final int SIZE_20_ALT = 20;
    private static final int MAX_BYTE = 255;
    protected static final int SIZE_21 = 21;
    private static final int ZERO = 0;
    protected int reserved;
    private int col1;

    /**
     * Returns col1, the first two-byte value of sub-record 21, not the type passed to the
     * constructor; serialize branches on the same value.
     */
    protected int getRecordType() {
        return col1;
    }

    protected int row1;
    private int width;
    private int height;
    private int firstTab;
    private int activeTab;
    private int selectedTabs;
    private int flags;
    /**
     * Raw sub-records in input order, each with its four-byte header, written back byte for byte
     * by serialize.
     */
    java.util.List<byte[]> extraRecords;
    private final static int SIZE_22 = 22;
    private final static int SIZE_6_ALT = 6;
    private final static int SIZE_6_ALT2 = 6;
    
    private final static int SIZE_44 = 44;
    private final static int SIZE_4 = 4;

    

    /**
     * After each four-byte header the loop advances by the stated size, so a wrong size shifts
     * every later read.
     */
    protected WindowRecord2( int type, com.valsalia.global.ByteArrayBuffer data ) {
        super( type );
        extraRecords = new java.util.ArrayList<>( 10 );
        for ( int offset = 0; offset < data.size( )
                ; ) {
            int recordId = data.readInt( offset, 2 );
            offset += 2;
            int size = data.readInt( offset, 2 );
            offset += 2;
            switch ( recordId ) {
            // Sub-record 19 is neither kept nor copied, and its body is skipped as 20 bytes
            // whatever size its header gives.
            case 19:
                size = 20;
                break;
            case 21:
                // Seven two-byte values at body offsets 0 to 12 and a four-byte flags value at 14
                // make up the 18 bytes that serialize declares for this sub-record.
                col1 = data.readInt( offset, 2 );
                row1 = data.readInt( offset + 2, 2 );
                width = data.readInt( offset + 4, 2 );
                height = data.readInt( offset + 6, 2 );
                firstTab = data.readInt( offset + 8, 2 );
                activeTab = data.readInt( offset + 10, 2 );
                selectedTabs = data.readInt( offset + 12, 2 );
                flags = data.readInt( offset + 14, 4 );
                break;
            default:
                // Copies from offset - 4 so that the id and size travel with the body; a
                // sub-record of size 10 is stored as 14 bytes.
                extraRecords
                        .add( com.valsalia.global.ByteArrays.copy( data.getBuffer( ), 
                                offset - 4, size + 4 ) );
            }
            offset += size;
        }
    }
    
    /**
     * Builds a record with code 93; col1 and row1 come from the caller, the other fields take
     * fixed defaults, and flags starts at 0.
     */
    protected WindowRecord2( int col1, int row1 ) {
        super( 93 );
        extraRecords = new java.util.ArrayList<>( 10 );
        this.col1 = col1;
        this.row1 = row1;
        this.width = 16401;
        this.height = 20864;
        this.firstTab = 410;
        this.activeTab = 1836;
        this.selectedTabs = 616;
        this.flags = 0;
        byte[] dataBool = new byte[SIZE_22];
        int recordCode = 13;
		int dataSize = 22;		
		byte[] data = { ( byte )0xef, ( byte )0xd5, ( byte )0x8a, 0x40, 
							( byte )0xf5, ( byte )0xe1, 4, 0x4d,
	 						( byte )0x80, ( byte )0xec, 0x5f, 0x53, 0x72, 0x5f, 
	 						( byte )0xd0, 
	 						( byte )0xf6, 0, 0, 16, 0,
								0, 0 };
		// The single extra sub-record is 4 + 22 = 26 bytes: id 13, size 22, then the fixed body.
		com.valsalia.global.ByteArrayBuffer chunk = new com.valsalia.global.ByteArrayBuffer( 4 + dataSize );
		chunk.writeShort( recordCode );
		chunk.writeShort( dataSize );
		chunk.write( data );
		    
		extraRecords.add( chunk.toByteArray( ) );
    }
    
    protected byte[] serialize( BiffWorkbook context ) {
        com.valsalia.global.ByteArrayBuffer outputData = new com.valsalia.global.ByteArrayBuffer( 256 );
        // Header of sub-record 21 with size 18: seven shorts (14 bytes) plus the four-byte flags.
        outputData.writeShort( 21 );
        outputData.writeShort( 18 );
        outputData.writeShort( col1 );
        outputData.writeShort( row1 );
        outputData.writeShort( width );
        outputData.writeShort( height );
        outputData.writeShort( firstTab );
        outputData.writeShort( activeTab );
        outputData.writeShort( selectedTabs );
        outputData.writeInt( flags );
        for ( int i = 0; i  < extraRecords.size( ); i++ )
            outputData.write( extraRecords.get( i ) );

        // col1 25, and any value other than 5, 8 or 20, ends with two zero shorts. For 5, 8 or 20
        // everything built above is discarded and a fixed body is returned; it carries col1 and
        // row1 but not width, height, the tab fields, flags or extraRecords.
        if ( col1 == 25 ) {
        } else if (col1 == 8 || col1 == 5) {
        	return buildShortBody();
        } else if (col1 == 20) {
        	return buildLongBody();
        }
        outputData.writeShort( 0 );
        outputData.writeShort( 0 );
        return outputData.toByteArray( );
    }
    
    /**
     * Builds 38 bytes. Sub-record 21 of size 18 holds col1, row1 and 0x6011, then zeros up to byte
     * 22. It is followed by sub-record 7 of size 2 holding 65535, sub-record 8 of size 2 holding
     * 1, and two zero shorts: 22 + 6 + 6 + 4 = 38.
     */
    private byte[] buildShortBody() {
    	byte[] body = new byte[38];
    	int index = 0;
    	LittleEndian.write( 21, body, index, 2 );
		index += 2;
		LittleEndian.write( 18, body, index, 2 );
		index += 2;
		LittleEndian.write( col1, body, index, 2 );
		index += 2;
		LittleEndian.write( row1, body, index, 2 );
		index += 2;
		LittleEndian.write( 0x6011, body, index, 2 );
		// bytes 10 to 21 stay zero
		index = 22;
		LittleEndian.write(7, body, index, 2 );
		index += 2;
		LittleEndian.write(2, body, index, 2 );
		index += 2;
		LittleEndian.write( 65535, body, index, 2 );
		index += 2;
		LittleEndian.write(8, body, index, 2 );
		index += 2;
		LittleEndian.write(2, body, index, 2 );
		index += 2;
		LittleEndian.write(1, body, index, 2 );
		index += 2;
		LittleEndian.write(0, body, index, 2 );
		index += 2;
		LittleEndian.write(0, body, index, 2 );
		index += 2;
    	return body;
    }

    /**
     * Builds 70 bytes. The first 22 bytes are the same as in buildShortBody. A 44-byte block at 22
     * starts with 12 and 20 and has its other bytes set one by one. Two zero shorts at 66 and 68
     * close it: 22 + 44 + 4 = 70.
     */
    private byte[] buildLongBody() {
    	byte[] body = new byte[70];
    	int index = 0;
    	LittleEndian.write( 21, body, index, 2 );
		index += 2;
		LittleEndian.write( 18, body, index, 2 );
		index += 2;
		LittleEndian.write( col1, body, index, 2 );
		index += 2;
		LittleEndian.write( row1, body, index, 2 );
		index += 2;
		LittleEndian.write( 0x6011, body, index, 2 );
		// bytes 10 to 21 stay zero
		index = 22;
		LittleEndian.write(12, body, index, 2 );
		LittleEndian.write(20, body, index + 2, 2 );
		// These offsets are relative to 22, so index + 42 is byte 64, still inside the 44-byte
		// block; bytes not set keep the zero of the new array.
		body[index + 14] = 1;
		body[index + 16] = 4;
		body[index + 20] = 16;
		body[index + 24] = 19;
		body[index + 26] = (byte) 238;
		body[index + 27] = 31;
		body[index + 30] = 4;
		body[index + 34] = 1;
		body[index + 35] = 6;
		body[index + 38] = 2;
		body[index + 40] = 8;
		body[index + 42] = 64;
		index += 44;
		LittleEndian.write(0, body, index, 2 );
		index += 2;
		LittleEndian.write(0, body, index, 2 );
		index += 2;
    	return body;
    }
}
