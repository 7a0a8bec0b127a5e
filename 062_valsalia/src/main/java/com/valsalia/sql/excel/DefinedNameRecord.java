/*
 * Parses and writes a record holding a name, a sheet index, an optional list of area entries and
 * four trailing strings. The constructor reads a fixed header whose byte 3 and bytes 10 to 13 give
 * the lengths of the name and the four strings, then decodes the name. When the 16-bit value at
 * offset 4 is positive, it uses the byte after the name to pick one of three entry kinds and reads
 * entries of that kind. serialize writes the header with gaps, then patches the length bytes and
 * the entry span at offset 4 once each variable part is written. getName maps a flagged name onto
 * BUILTIN_NAMES.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;

class DefinedNameRecord  extends StringRecordBase{
//---- static fields --------------------------------------------------------
private static final String[] BUILTIN_NAMES = { "Consolidate_Area",
                                                "Auto_Open"       ,
                                                "Auto_Close"      ,
                                                "Extract"         ,
                                                "Database"        ,
                                                "Criteria"        ,
                                                "Print_Area"      ,
                                                "Print_Titles"    ,
                                                "Recorder"        ,
                                                "Data_Form"       ,
                                                "Auto_Activate"   ,
                                                "Auto_Deactivate" ,
                                                "Sheet_Title"     ,
                                                "_FilterDatabase" };

private static final int FLAG_CODE_A = 0x003A;
private static final int FLAG_CODE_B = 0x003B;
private static final int TOKEN_CODE  = 0x0029;
private static final int FLAG_SIXTEEN         = 0x0010;
//---- fields ---------------------------------------------------------------
private   int                    flags;
/**
 * Read from byte 2 and written back unchanged, unlike the name length at byte 3, which serialize
 * recomputes.
 */
private   byte nameLength;
private   int                    sheetIndex              =  0;
/**
 * Stays -1 unless the constructor matches FLAG_CODE_A, FLAG_CODE_B or TOKEN_CODE. serialize writes
 * entries only for those three kinds.
 */
private   byte kind               = -1;
private   String name;
/**
 * Filled by the constructor with KeyedRecord entries for TOKEN_CODE and AreaToken entries for the
 * other two kinds.
 */
private   ObjectArrayList            ranges                  = new ObjectArrayList();
protected String formula;
protected String formulaB;
protected String formulaC;
protected String formulaD;

protected String getName(){
  //built-in names store an index into BUILTIN_NAMES as their first character
  if(( this.flags & 0x0020 ) != 0 ){
    char builtinCode = name.length() == 0 ? 0 : name.charAt(0);
    return builtinCode < BUILTIN_NAMES.length ? BUILTIN_NAMES[builtinCode] : "Builtin_" + Integer.toString(builtinCode,16);
  }
  return this.name;
}
protected DefinedNameRecord( int sid, SerialBuffer buffer, WriteContext context ){
  super( sid );
  this.flags           = buffer.getUnsignedLittleEndian( 0, 2 );
  this.nameLength      = buffer.byteAt( 2 );
  byte length          = buffer.byteAt( 3 );
  int  extraLength   = buffer.getUnsignedLittleEndian( 4, 2 );
  this.sheetIndex      = buffer.getUnsignedLittleEndian( 8, 2 );
  byte formulaLength   = buffer.byteAt( 10 );
  byte formulaBLength  = buffer.byteAt( 11 );
  byte formulaCLength  = buffer.byteAt( 12 );
  byte formulaDLength  = buffer.byteAt( 13 );
  // The narrow layout starts the name at offset 13. The wide layout skips one more byte, then uses
  // StringUtil both to decode the name and to measure how many bytes it took.
  int  position      = 13;
  if( context.isBiff8() ){
    position ++;
    this.name = StringUtil.decodeStringBytes( buffer.getBuffer(), position, length );
    position += StringUtil.computeStringByteLength( buffer.getBuffer(), position, length );
  }else{
    this.name = ByteEncoder.decodeString( buffer.getBuffer(), position, length, context.getEncoding() );
    position += length;
  }
  //--
  if( extraLength > 0 ){
    if( position >= buffer.size()){
      extraLength = 0;
    }else{
      if(( this.flags & 0x0C ) != 0 ){
        extraLength = 0;
      }else{
        // For FLAG_CODE_A, the stored span is replaced by one fixed-size entry: 7 bytes wide or 18
        // narrow. The other two kinds keep the span read from offset 4.
        if( buffer.byteAt( position ) == FLAG_CODE_A ){
          this.kind = FLAG_CODE_A;
          if( context.isBiff8() ){
            extraLength = 7;
          }else{
            extraLength = 18;
          }    }else if( buffer.byteAt( position ) == FLAG_CODE_B ){
          this.kind = FLAG_CODE_B;
        }else if( buffer.byteAt( position ) == TOKEN_CODE ){
          this.kind = TOKEN_CODE;
        }else{
          extraLength = 0;
        }
      }
      {
        // Each pass reads one entry and advances position by that entry's size. For the first
        // entry, position still points at the kind byte, so field offsets below count from it.
        // Every case that leaves kind at -1 has already set extraLength to 0, so the switch always
        // matches.
        int end = position + extraLength;
        while( position < end ){
          switch( this.kind ){
            case TOKEN_CODE  :
            case FLAG_CODE_B :{
              byte areaClass = -1;
              int  sheetIndexAllSet = -1;
              // TOKEN_CODE entries begin with a class byte. When that byte is 0x29, a 2-byte sheet
              // index follows; otherwise sheetIndexAllSet stays -1.
              if( this.kind == TOKEN_CODE ){
                areaClass = buffer.byteAt( position );
                position ++;
                if( areaClass == 0x29 ){
                  sheetIndexAllSet = buffer.getUnsignedLittleEndian(position,2);
                  position += 2;
                }
              }
              int r1,r2,c1,c2,tql1;
              // Wide entries take 11 bytes, with fields at offsets 1, 3, 5, 7 and 9. Narrow
              // entries take 21 bytes, with fields at 11, 15, 17, 19 and 20. Only the low byte of
              // the last two fields is kept.
              if( context.isBiff8() ){
                r1      = buffer.getUnsignedLittleEndian(position+1, 2);
                r2      = buffer.getUnsignedLittleEndian(position+3, 2);
                c1      = buffer.getUnsignedLittleEndian(position+5, 2);
                c2      = buffer.getUnsignedLittleEndian(position+7, 2) & 0xff;
                tql1    = buffer.getUnsignedLittleEndian(position+9, 2) & 0xff;
              }else{
                r1      = buffer.getUnsignedLittleEndian( position + 11, 2 );
                r2      = buffer.getUnsignedLittleEndian( position + 15, 2 );
                c1      = buffer.getUnsignedLittleEndian( position + 17, 2 );
                c2      = buffer.getUnsignedByte ( position + 19 );
                tql1    = buffer.getUnsignedByte ( position + 20 );
              }
              if( this.kind == TOKEN_CODE ){
                // c2 is passed before c1 in both constructors here.
                this.ranges.add(new KeyedRecord(areaClass,sheetIndexAllSet,r1,r2,c2,c1,tql1));
              }else{
                this.ranges.add(new AreaToken(r1,r2,c2,c1,tql1));
              }
              if( context.isBiff8() ){
                position += 11;
              }else{
                position += 21;
              }
              break;
            }
            // FLAG_CODE_A entries carry two rows and one column and build an AreaToken in which r2
            // and c1 are repeated.
            case FLAG_CODE_A :{
              int r1,r2,c1;
              if( context.isBiff8() ){
                r1      = buffer.getUnsignedLittleEndian( position + 1, 2 );
                r2      = buffer.getUnsignedLittleEndian( position + 3, 2 );
                c1      = buffer.getUnsignedLittleEndian( position + 5, 2 )& 0xFF;
                position += 7;
              }else{
                r1      = buffer.getUnsignedLittleEndian( position + 11, 2 );
                r2      = buffer.getUnsignedLittleEndian( position + 15, 2 );
                c1      = buffer.byteAt( position + 17 );
                position += 18;
              }
              this.ranges.add(new AreaToken(r1,r2,c1,r2,c1));
              break;
            }
          }
        }
      }
    }
  }
  {
    // The four strings follow the entries in order. Each length byte from offsets 10 to 13 sets
    // how many characters to decode, and StringUtil reports the bytes used so position moves past
    // each string.
    this.formula = StringUtil.decodeStringBytes( buffer.getBuffer(), position, formulaLength );
    position += StringUtil.computeStringByteLength( buffer.getBuffer(), position, formulaLength );
    this.formulaB = StringUtil.decodeStringBytes( buffer.getBuffer(), position, formulaBLength );
    position += StringUtil.computeStringByteLength( buffer.getBuffer(), position, formulaBLength );
    this.formulaC = StringUtil.decodeStringBytes( buffer.getBuffer(), position, formulaCLength );
    position += StringUtil.computeStringByteLength( buffer.getBuffer(), position, formulaCLength );
    this.formulaD = StringUtil.decodeStringBytes( buffer.getBuffer(), position, formulaDLength );
    position += StringUtil.computeStringByteLength( buffer.getBuffer(), position, formulaDLength );
  }
}

protected byte[] serialize( WriteContext context ){
  // Offset 2 gets nameLength. The sheet index is then written twice, from offset 6, and the name
  // starts at offset 14.
  SerialBuffer out = new SerialBuffer(128);
  out.appendShortLittleEndian( this.flags );
  out.writeRawByte( this.nameLength );
  out.setPosition( 6 );
  out.appendShortLittleEndian( this.sheetIndex );
  out.appendShortLittleEndian( this.sheetIndex );//second
  out.setPosition(14);
  // The wide layout stores the name's character count as a 16-bit value at offset 3. The narrow
  // layout stores the encoded byte count in the single byte at offset 3.
  if( context.isBiff8() ){
    out.putShortLittleEndian(3,this.name.length());
    StringUtil.writeStringWithFlag( out, this.name );
  }else{
    out.write( ByteEncoder.encodeString( this.name, context.getEncoding()) );
    out.putByte( 3, ( byte ) ( out.size() - 14 ));
  }
  //--
  if( this.kind == TOKEN_CODE || this.kind == FLAG_CODE_B || this.kind == FLAG_CODE_A ){
    // formulaSpace marks where the kind byte goes, so the span patched at offset 4 includes that
    // byte. For example, one wide FLAG_CODE_A entry gives 1 + 7 = 8.
    int formulaSpace = out.size();
    out.writeRawByte( this.kind );
    for( int i=0; i < this.ranges.size(); i++ ){
      AreaToken area = ( AreaToken ) this.ranges.getElement( i );
      switch( this.kind ){
        case TOKEN_CODE :
        case FLAG_CODE_B:{
          area.write( out, context );
          break;
        }
        case FLAG_CODE_A :{
          // Wide entries are one skipped byte plus three 16-bit values. Narrow entries place their
          // three values at offsets 11, 15 and 17, the same offsets the constructor reads.
          if( context.isBiff8() ){
            out.setPosition(out.size() + 1);
            out.appendShortLittleEndian( area.first );
            out.appendShortLittleEndian( area.second );
            out.appendShortLittleEndian( area.third );
           }else{
            out.setPosition(out.size() + 11);
            out.appendShortLittleEndian( area.first );
            out.setPosition( out.size() + 2 );
            out.appendShortLittleEndian( area.second );
            out.appendShortLittleEndian( area.third );
          }
          break;
        }
      }
    }
    out.putShortLittleEndian( 4, out.size() - formulaSpace );
  }
  // Each string is written, then its byte span is stored as one byte in header slots 10 to 13. The
  // byte cast keeps only the low 8 bits of the span.
  int position = out.size();
  {
  if( context.isBiff8() ){
      StringUtil.writeStringWithFlag(out, this.formula);
  }else{
    out.write( ByteEncoder.encodeString( this.formula, context.getEncoding() ) );
  }
  out.putByte( 10, ( byte ) ( out.size() - position ));
  position = out.size();
  }
  {
  if( context.isBiff8() ){
      StringUtil.writeStringWithFlag(out, this.formulaB);
  }else{
    out.write( ByteEncoder.encodeString( this.formulaB, context.getEncoding() ) );
  }
  out.putByte( 11, ( byte ) ( out.size() - position ));
  position = out.size();
  }
  {
  if( context.isBiff8() ){
      StringUtil.writeStringWithFlag(out, this.formulaC);
  }else{
    out.write( ByteEncoder.encodeString( this.formulaC, context.getEncoding() ) );
  }
  out.putByte( 12, ( byte ) ( out.size() - position ));
  position = out.size();
  }
  {
  if( context.isBiff8() ){
      StringUtil.writeStringWithFlag(out, this.formulaD);
  }else{
    out.write( ByteEncoder.encodeString( this.formulaD, context.getEncoding() ) );
  }
  out.putByte( 13, ( byte ) ( out.size() - position ));
  }
  return out.toByteArray();
}
}
