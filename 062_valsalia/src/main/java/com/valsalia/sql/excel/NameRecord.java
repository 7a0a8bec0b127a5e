/*
 * Reads and writes a named record: a name string followed by a list of key/value pairs. The base
 * class handles the leading fields; the name length sits at offset 6 and the name starts at 8.
 * WriteContext picks the layout: in Unicode mode the pair count and every key and value take 2
 * little-endian bytes, otherwise one byte each.
 */
package com.valsalia.sql.excel;

class NameRecord extends NumberRecordBase {

    private String name;
    private int[] keys, values;

    public Object getValue() { return name; }
    
    public int getRecordType()
    {	return 12; 
    }

    protected NameRecord( int recordId, com.valsalia.global.SerialBuffer buf, WriteContext ustr )
    { super( recordId, buf );

      int nameLen = buf.getUnsignedLittleEndian( 6, 2 );
      if( ustr.isUnicode() ) {
        name = StringUtil.decodeStringBytes( buf.getBuffer(), 8, nameLen );

        // Pairs start right after the name, whose byte span is measured from the buffer rather
        // than taken directly from nameLen.
        int pos = 8 + StringUtil.computeStringByteLength( buf.getBuffer(), 8, nameLen );
        int size = buf.getUnsignedLittleEndian( pos, 2 );
        pos += 2;
        keys = new int[ size ];
        values = new int[ size ];

        for( int i = 0; i < size; i++ ) {
          keys[ i ] = buf.getUnsignedLittleEndian( pos, 2 );
          pos +=2;
          values[ i ] = buf.getUnsignedLittleEndian( pos, 2);
          pos +=2;
        }
      }
      else {
        // Non-Unicode names are decoded with the context's charset instead of the string helper.
        name = com.valsalia.global.ByteEncoder.decodeString( buf.getBuffer(), 8, nameLen, ustr.getCharset() );

        int pos = 8 + StringUtil.computeStringByteLength( buf.getBuffer(), 8, nameLen );

        // A single byte holds the count here, so at most 255 pairs can be read.
        int size = buf.getUnsignedByte( pos );
        pos++;
        keys = new int[ size ];
        values = new int[ size ];

        for( int i = 0; i < size; i++ ) {
          keys[ i ] = buf.getUnsignedByte( pos );
          pos++;
          values[ i ] = buf.getUnsignedByte( pos );
          pos++;
        }
      }
    }

    protected byte[] serialize( WriteContext ustr )
    { com.valsalia.global.SerialBuffer buf = new com.valsalia.global.SerialBuffer( 60 );
      writeFields( buf );

      if( ustr.isUnicode() ) {
        // The Unicode form writes the character count, then the name with the helper's flag.
        buf.appendShortLittleEndian( name.length() );
        StringUtil.writeStringWithFlag( buf, name );

        buf.appendShortLittleEndian( keys.length );
        for( int i = 0; i < keys.length; i++ ) {
          buf.appendShortLittleEndian( keys[ i ] );
          buf.appendShortLittleEndian( values[ i ] );
        }
      }
      else {
        // The encoded name goes at offset 8, and offset 6 is then back-patched with its byte
        // length, so a 4-byte name stores 4.
        buf.setPosition( 8 );
        buf.write( com.valsalia.global.ByteEncoder.encodeString( name, ustr.getCharset() ) );
        buf.putShortLittleEndian( 6, buf.size() - 8 );

        // Casting to byte keeps only the low 8 bits, so 300 is stored as 44.
        buf.writeRawByte( (byte)keys.length );
        for( int i = 0; i < keys.length; i++ ) {
          buf.writeRawByte( (byte)keys[ i ] );
          buf.writeRawByte( (byte)values[ i ] );
        }
      }

      return buf.toByteArray();
    }

}
