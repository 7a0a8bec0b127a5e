/*
 * Reads and writes an object record built from tagged sub-records, each a 2-byte tag, a 2-byte
 * length and its data. The reading constructor loads the fields of tag 21 into objectType,
 * objectId and six option values, drops tag 0 and tag 19, and keeps every other sub-record as raw
 * bytes. The second constructor sets fixed options and adds one prebuilt tag-13 sub-record.
 * serialize writes tag 21 from the fields, then the stored sub-records and a zero end pair. For
 * types 8, 5 and 20 it instead returns a fixed layout from a builder.
 */
package com.valsalia.sql.excel;

class ObjectRecord extends StringRecordBase {
    protected static final int TYPE_CHECKBOX_LIMIT = 25 ;
    private static final int SUBTYPE_FLAG_ONE = 1 ;
    private static final int SUBTYPE_FLAG_TWO = 2 ;
    protected static final int TYPE_SCROLLBAR = 5 ;
    private static final int SIZE_SIX = 6 ;
    protected static final int SUBRECORD_TYPE_SEVEN = 7 ;
    protected static final int TYPE_LISTBOX = 8 ;
    private static final int SIZE_FOURTEEN = 14 ;
    private static final int SIZE_TWELVE = 12 ;
    private static final int SIZE_THIRTEEN = 13 ;
    private static final int SIZE_FOURTEEN_ALT = 14 ;
    private static final int SIZE_FIFTEEN = 15 ;
    private static final int SUBRECORD_TYPE_EIGHTEEN = 18 ;
    private static final int SUBRECORD_TYPE_NINETEEN = 19 ;
    protected static final int TYPE_DROPDOWN = 20 ;
    private static final int SIZE_THIRTY = 30 ;
    private static final int SIZE_TWENTY = 20 ;
    private static final int MAX_BYTE_VALUE = 255 ;
    protected static final int SUBRECORD_TYPE_TWENTYONE = 21 ;
    private static final int NONE_VALUE = 0 ;
    protected int recordFlags ;
    private int objectType ;
    protected int objectId ;
    private int optionsA ;
    private int optionsB ;
    private int optionsC ;
    private int optionsD ;
    private int optionsE ;
    private int optionsF ;
    /**
     * Each element is a whole sub-record including its 4-byte header, so serialize can write it
     * back byte for byte.
     */
    com.valsalia.core.ByteArrayVector subRecords ;
    private static final int SIZE_TWENTYTWO = 22 ;
    private static final int SIZE_SIX_ALT = 6 ;
    private static final int SIZE_SIX_ALT_TWO = 6 ;
    private static final int SIZE_FORTYFOUR = 44 ;
    private static final int SIZE_FOUR = 4 ;

	protected int getObjectType()
	{	return objectType;
	}
///////////////////////////////////////////////////
//    OBJ - Object
///////////////////////////////////////////////////
    protected ObjectRecord( int recordId, com.valsalia.global.SerialBuffer buf )
    { super( recordId );
      subRecords = new com.valsalia.core.ByteArrayVector( 10 );
      int offs = 0;
      // Each pass reads a header at offs and moves on by 4 + slen, whatever the tag.
      while( offs < buf.size() ) {
        int ssub = buf.getUnsignedLittleEndian( offs, 2 );
        int slen = buf.getUnsignedLittleEndian( offs + 2, 2 );
        switch( ssub ) {
            case SUBRECORD_TYPE_NINETEEN:
                // Tag 19's stored length is ignored: 20 data bytes are stepped over and nothing is
                // kept.
                slen = 20;
                break;
            case SUBRECORD_TYPE_TWENTYONE:
              // Offsets are relative to the sub-record start, so the fields begin right after the
              // header; optionsF is the only 4-byte field and ends at byte 22.
              objectType = buf.getUnsignedLittleEndian( offs + 4, 2 );
              objectId = buf.getUnsignedLittleEndian( offs + 6, 2 );
              optionsA = buf.getUnsignedLittleEndian( offs + 8, 2 );
              optionsB = buf.getUnsignedLittleEndian( offs + 10, 2 );
              optionsC = buf.getUnsignedLittleEndian( offs + 12, 2 );
              optionsD = buf.getUnsignedLittleEndian( offs + 14, 2 );
              optionsE = buf.getUnsignedLittleEndian( offs + 16, 2 );
              optionsF = buf.getUnsignedLittleEndian( offs + 18, 4 );
              break;
          // Tag 0 is skipped rather than ending the loop; serialize appends its own zero pair.
          case NONE_VALUE:
            break;
          default:
            subRecords.add( com.valsalia.global.ArrayUtil.copyRange( buf.getBuffer(), offs, 4 + slen ));
        }
        offs += 4 + slen;
      }
    }


    /**
     * Creates an object with record id 93, fixed option values and one tag-13 sub-record whose 22
     * data bytes come from the payload table.
     */
    protected ObjectRecord( int objectType, int objectId )
    { super( 93 );
      this.objectType = objectType;
      this.objectId = objectId;
      subRecords = new com.valsalia.core.ByteArrayVector( 10 );
      optionsA = 0x4011;
      optionsB = 0x5180;
      optionsC = 410;
      optionsD = 1836;
      optionsE = 616;
      optionsF = 0;
      final int slen = 13;
      final int dataLen = SIZE_TWENTYTWO;
      final byte[] data = new byte[ dataLen ];
      final byte[] payload = new byte[]{
          (byte)0xef, (byte)0xd5,(byte)0x8a,(byte)0x40,
          (byte)0xf5,(byte)0xe1,(byte)SIZE_FOUR,(byte)0x4d,
          (byte)0x80, (byte)0xec, (byte)0x5f, (byte)0x53,
      	  (byte)0x72,(byte)0x5f,(byte)0xd0,(byte)0xf6,
          (byte)0x00,(byte)0x00,(byte)0x10,(byte)0x00,
          (byte)00, (byte)0x00,
      };
      // The stored element is the 4-byte header plus 22 payload bytes, 26 bytes in all.
      com.valsalia.global.SerialBuffer buf = new com.valsalia.global.SerialBuffer( 4 + dataLen );
      buf.appendShortLittleEndian( slen );
      buf.appendShortLittleEndian( dataLen );
      buf.write( payload );
      subRecords.add( buf.toByteArray() );
    }

    protected byte[] serialize( WriteContext ustr )
    { com.valsalia.global.SerialBuffer buf = new com.valsalia.global.SerialBuffer( 256 );
    	// Seven 2-byte values plus the 4-byte optionsF give 7*2 + 4 = 18, matching the 4 + 18
    	// stride the reader uses.
    	int slen = 18;
        buf.appendShortLittleEndian( SUBRECORD_TYPE_TWENTYONE ); // tag
        buf.appendShortLittleEndian( slen );
        buf.appendShortLittleEndian( objectType );
        buf.appendShortLittleEndian( objectId );
        buf.appendShortLittleEndian( optionsA );
        buf.appendShortLittleEndian( optionsB );
        buf.appendShortLittleEndian( optionsC );
        buf.appendShortLittleEndian( optionsD );
        buf.appendShortLittleEndian( optionsE );
        buf.writeIntLittleEndian( optionsF );

        // Stored sub-records follow tag 21 in the order they were read or added.
        for( int i = 0; i < subRecords.getSize(); i++ ) {
        	buf.write( subRecords.getElement( i ));
        }
        // Types 8 and 5 discard the buffer built so far and return buildBasicData; type 20 returns
        // buildExtendedData; every other type falls through to the zero pair.
        if( objectType != TYPE_CHECKBOX_LIMIT ) {
        	if( objectType==TYPE_LISTBOX || objectType==TYPE_SCROLLBAR ) {
        		return buildBasicData();
        	}
        	if( objectType==TYPE_DROPDOWN ) {
        		return buildExtendedData();
        	}
        }
        // A zero tag with zero length closes the list.
        buf.appendShortLittleEndian( NONE_VALUE );
        buf.appendShortLittleEndian( NONE_VALUE );

      return buf.toByteArray();
    }
//////////////////////////////////////////////////////////////////////
    private byte[] buildBasicData()
    {
        // 38 bytes: a tag-21 block with a stated length of 18 holding type, id and option word
        // 0x6011, the rest zero. Tag-7 and tag-8 sub-records of 2 data bytes each follow at
        // offsets 22 and 28, then the zero pair at 34.
        byte[] buffer = new byte[ 38 ];
        
        com.valsalia.global.ByteCodec.encodeInt( SUBRECORD_TYPE_TWENTYONE, buffer, 0, 2);
        com.valsalia.global.ByteCodec.encodeInt( SUBRECORD_TYPE_EIGHTEEN, buffer, 2, 2 );
        com.valsalia.global.ByteCodec.encodeInt( objectType, buffer, 4, 2 ); 
        com.valsalia.global.ByteCodec.encodeInt( objectId, buffer, 6, 2 );
        com.valsalia.global.ByteCodec.encodeInt( 0x6011, buffer, 8, 2 );
        
        int offset = SIZE_TWENTYTWO;
        
        com.valsalia.global.ByteCodec.encodeInt( SUBRECORD_TYPE_SEVEN, buffer, offset, 2 );
        com.valsalia.global.ByteCodec.encodeInt( (SIZE_SIX - 4), buffer, offset + 2, 2 );
        com.valsalia.global.ByteCodec.encodeInt( 0xFFFF, buffer, offset + 4, 2 ); 
        
        offset += SIZE_SIX;
        
        com.valsalia.global.ByteCodec.encodeInt( TYPE_LISTBOX, buffer, offset, 2 );
        com.valsalia.global.ByteCodec.encodeInt( (SIZE_SIX - 4), buffer, offset + 2, 2 );
        com.valsalia.global.ByteCodec.encodeInt( SUBTYPE_FLAG_ONE, buffer, offset + 4, 2 );
        
        offset += SIZE_SIX;
        
        com.valsalia.global.ByteCodec.encodeInt( NONE_VALUE, buffer, offset, 2 );
        com.valsalia.global.ByteCodec.encodeInt( NONE_VALUE, buffer, offset + 2, 2 );
        
        return buffer;
    }
    
//////////////////////////////////////////////////////////////////////
    private byte[] buildExtendedData()
    {
        // 70 bytes: the same tag-21 block, then a tag-12 sub-record stating 20 data bytes from 22
        // to 46. The bytes at 46 begin with tag 19, which the reading constructor steps over as 4
        // + 20 bytes to reach 70, so the zero pair at 66 falls inside that span.
        byte[] buffer = new byte[ 70 ];
        
        com.valsalia.global.ByteCodec.encodeInt( SUBRECORD_TYPE_TWENTYONE, buffer, 0, 2 );
        com.valsalia.global.ByteCodec.encodeInt( SUBRECORD_TYPE_EIGHTEEN, buffer, 2, 2 );
        com.valsalia.global.ByteCodec.encodeInt( objectType, buffer, 4, 2 );
        com.valsalia.global.ByteCodec.encodeInt( objectId, buffer, 6, 2 );
        com.valsalia.global.ByteCodec.encodeInt( 0x6011, buffer, 8, 2 );

        int offset = SIZE_TWENTYTWO;

        com.valsalia.global.ByteCodec.encodeInt( SIZE_TWELVE, buffer, offset, 2 );
        com.valsalia.global.ByteCodec.encodeInt( SIZE_TWENTY, buffer, offset + 2, 2 );
        buffer[ offset + SIZE_FOURTEEN ] = (byte)SUBTYPE_FLAG_ONE;
        buffer[ offset + 16 ] = (byte)SIZE_FOUR;
        buffer[ offset + 20 ] = (byte)0x10;
        buffer[ offset + 24 ] = (byte)0x13;
        buffer[ offset + 26 ] = (byte)0xee;
        buffer[ offset + 27 ] = (byte)0x1f;
        buffer[ offset + 30 ] = (byte)SIZE_FOUR;
        buffer[ offset + 34 ] = (byte)SUBTYPE_FLAG_ONE;
        buffer[ offset + 35 ] = (byte)SIZE_SIX;
        buffer[ offset + 38 ] = (byte)SUBTYPE_FLAG_TWO;
        buffer[ offset + 40 ] = (byte)0x08;
        buffer[ offset + 42 ] = (byte)0x40;
        
        offset += SIZE_FORTYFOUR;
        
        com.valsalia.global.ByteCodec.encodeInt( NONE_VALUE, buffer, offset, 2 );
        com.valsalia.global.ByteCodec.encodeInt( NONE_VALUE, buffer, offset + 2, 2 );
        
        return buffer;
    }
}
