/*
 * A record whose whole body is one 16-bit little-endian value, read from the first two bytes and
 * written back as a two-byte array.
 */
package com.valsalia.sql.excel;

class ShortRecord extends StringRecordBase {

    protected short value;

    protected ShortRecord( int recordId, com.valsalia.global.SerialBuffer buf )
    { super( recordId );
      // The unsigned read is cast to short, so 0xFFFF is held as -1.
      value = ( short )buf.getUnsignedLittleEndian( 0, 2 );
    }

    protected ShortRecord( int recordId,  short sh )
    { super( recordId );
      this.value = sh;
    }

    protected byte[] serialize( WriteContext ustr )
    { byte[] buf = new byte[ 2 ];
      com.valsalia.global.ByteCodec.encodeInt( value, buf, 0, 2 );
      return buf;
    }

}
