/*
 * Holds a defined name: option flags, keyboard shortcut, name text, sheet index, a list of areas
 * taken from a few supported formula forms, and four text fields. Parsing reads the fixed header,
 * then the name, the formula and the texts, each step moving pos forward. serialize writes the
 * same sequence and patches the header's length bytes once each part is written.
 */
package com.valsalia.sql.excel;

class NameRecord
extends WritableRecord {

    /**
     * The first character of a built-in name indexes this array, so the order matters.
     */
    private static final String[]   BUILTIN_NAMES             = new String[] { "Consolidate_Area", "Auto_Open",
            "Auto_Close", "Extract", "Database", "Criteria", "Print_Area", "Print_Titles", "Recorder", "Data_Form",
            "Auto_Activate", "Auto_Deactivate", "Sheet_Title", "_FilterDatabase"                   };

    /**
     * Bit 0x20 marks a built-in name. Bits 0x0C mark function or command names, whose formulas are
     * skipped.
     */
    private int                     optionFlags;

    private byte                    keyboardShortcut;

    private String                  name;

    private int                     sheetIndex                = 0;

    /**
     * Stays -1 until parsing meets a supported first token. It then decides both how entries are
     * read and how serialize writes them.
     */
    private byte                    formulaType               = -1;

    /**
     * Holds SheetRecord entries, and FlaggedCountRecord entries for TOKEN_NAME_ALT formulas.
     * serialize casts every entry to SheetRecord.
     */
    private com.valsalia.global.ObjectList areaList               = new com.valsalia.global.ObjectList();

    protected String                customMenuText, description, helpTopic, statusText;

    private static final int        TOKEN_REF_3D              = 0x3a;

    private static final int        TOKEN_AREA_3D_ALT         = 0x3b;

    private static final int        TOKEN_NAME_ALT            = 0x29;

    private static final int        HEADER_SIZE               = 16;

    protected String getName() {
        // A built-in name stores its index as the first character. Char 6 gives "Print_Area" and
        // char 0x20 gives "Builtin_20".
        if( ( optionFlags & 0x20 ) != 0 ) {
            char builtinId = name.charAt( 0 );
            return builtinId < BUILTIN_NAMES.length ? BUILTIN_NAMES[builtinId] : "Builtin_"
                    + Integer.toString( builtinId, 16 );
        }
        return name;
    }

    protected NameRecord(int type, com.valsalia.global.ByteArrayBuffer reader, BiffWorkbook context) {
        super( type );
        // Header layout: flags at 0, shortcut at 2, name length at 3, formula size at 4, sheet
        // index at 8, and four text lengths at 10 to 13.
        optionFlags = reader.getInt( 0, 2 );
        keyboardShortcut = reader.getByte( 2 );
        byte nameLength = reader.getByte( 3 );
        int formulaSize = reader.getInt( 4, 2 );
        sheetIndex = reader.getInt( 8, 2 );
        byte menuTextLength = reader.getByte( 10 );
        byte descriptionLength = reader.getByte( 11 );
        byte helpTopicLength = reader.getByte( 12 );
        byte statusTextLength = reader.getByte( 13 );

        int baseOffset = 14, pos;
        // BIFF8 names start at HEADER_SIZE - 1 = 15 and older ones at 14. Afterwards pos is the
        // first byte after the name, where the formula starts.
        if( context.isBiff8() ) {
            int nameStart = HEADER_SIZE - 1;
            name = com.valsalia.global.CharsetCodec.decode( reader.array(), nameStart, nameLength, context.getCharset() );
            pos = nameStart + nameLength;
        }
        else {
            name = com.valsalia.global.CharsetCodec.decode( reader.array(), baseOffset, nameLength, context.getCharset() );
            pos = baseOffset + nameLength;
        }
        // Only three first tokens are understood. Any other token, a command or function name, or
        // a formula starting past the record end sets formulaSize to 0, so the loop reads nothing.
        if( formulaSize > 0 ) {
            if( pos >= reader.size() )
                formulaSize = 0;// some sheets may have a buggy record: sizeof_formula > 0 while `the_formula_absent'
            else if( ( optionFlags & 0x0C ) != 0 )
                formulaSize = 0;// ignore function and command
            else if( reader.getByte( pos ) == TOKEN_REF_3D ) {
                formulaType = (byte) TOKEN_REF_3D;
                // A 3D reference has a fixed size that replaces the header value: 7 bytes in
                // BIFF8, 18 otherwise. That gives exactly one area.
                if( context.isBiff8() )
                    formulaSize = 7;
                else formulaSize = 18;
            }
            else if( reader.getByte( pos ) == TOKEN_AREA_3D_ALT ) {
                formulaType = (byte) TOKEN_AREA_3D_ALT;
            }
            else if( reader.getByte( pos ) == TOKEN_NAME_ALT ) {
                formulaType = (byte) TOKEN_NAME_ALT;
            }
            else formulaSize = 0;// unknown
            // For the two area forms, the loop reads entries until it has used the header's
            // formula size. Each entry starts with a byte that the reads skip through pos + 1.
            int end = pos + formulaSize;
            while( pos < end )
                switch( formulaType ) {
                    case TOKEN_REF_3D: {
                        int firstRow, lastRow, flags;
                        if( context.isBiff8() ) {
                            // BIFF8 entry: rows at +1 and +3 and the flags' low byte at +5, 7
                            // bytes in total.
                            firstRow = reader.getInt( pos + 1, 2 );
                            lastRow = reader.getInt( pos + 3, 2 );
                            flags = reader.getInt( pos + 5, 2 ) & 0xFF;
                            pos += 7;
                        }
                        else {
                            // Older entry: rows at +11 and +15 and one flag byte at +17, 18 bytes
                            // in total.
                            firstRow = reader.getInt( pos + 11, 2 );
                            lastRow = reader.getInt( pos + 15, 2 );
                            flags = reader.getByte( pos + 17 );
                            pos += 18;
                        }
                        areaList.add( new SheetRecord( firstRow, lastRow, flags, lastRow, flags ) );
                        break;
                    }
                    case TOKEN_AREA_3D_ALT:
                    case TOKEN_NAME_ALT: {
                        byte extraType = -1;
                        int extraValue = -1;
                        // A TOKEN_NAME_ALT entry starts with an extra type byte. When that byte is
                        // itself TOKEN_NAME_ALT, a 16-bit value follows. In BIFF8 such an entry
                        // uses 1 + 2 + 11 = 14 bytes.
                        if( formulaType == TOKEN_NAME_ALT ) {
                            extraType = reader.getByte( pos );
                            pos++;// ignore another token
                            if( extraType == TOKEN_NAME_ALT ) {
                                extraValue = reader.getInt( pos, 2 );
                                pos += 2;
                            }
                        }
                        int firstRow, lastRow, lastColumn, firstColumn, flags;
                        if( context.isBiff8() ) {
                            firstRow = reader.getInt( pos + 1, 2 );
                            lastRow = reader.getInt( pos + 3, 2 );
                            lastColumn = reader.getInt( pos + 5, 2 );
                            firstColumn = reader.getInt( pos + 7, 2 ) & 0xFF;
                            flags = reader.getInt( pos + 9, 2 ) & 0xFF;
                        }
                        else {
                            firstRow = reader.getInt( pos + 11, 2 );
                            lastRow = reader.getInt( pos + 15, 2 );
                            lastColumn = reader.getInt( pos + 17, 2 );
                            firstColumn = reader.getUnsignedByte( pos + 19 );
                            flags = reader.getUnsignedByte( pos + 20 );
                        }
                        if( formulaType == TOKEN_NAME_ALT )
                            areaList.add( new FlaggedCountRecord( extraType, extraValue, firstRow, lastRow, firstColumn,
                                                                lastColumn, flags ) );
                        else areaList.add( new SheetRecord( firstRow, lastRow, firstColumn, lastColumn, flags ) );
                        // Moves past the area body. Any prefix bytes were already consumed above.
                        pos += context.isBiff8() ? 11 : 21;
                    }
                }
        }
        // The texts follow the formula in header order. measureStringBytes gives the bytes each
        // one used, so pos lands on the next text.
        customMenuText = ExcelStrings.bytesToStringRange( reader.array(), pos, menuTextLength );
        pos += ExcelStrings.measureStringBytes( reader.array(), pos, menuTextLength );
        description = ExcelStrings.bytesToStringRange( reader.array(), pos, descriptionLength );
        pos += ExcelStrings.measureStringBytes( reader.array(), pos, descriptionLength );
        helpTopic = ExcelStrings.bytesToStringRange( reader.array(), pos, helpTopicLength );
        pos += ExcelStrings.measureStringBytes( reader.array(), pos, helpTopicLength );
        statusText = ExcelStrings.bytesToStringRange( reader.array(), pos, statusTextLength );
        pos += ExcelStrings.measureStringBytes( reader.array(), pos, statusTextLength );
    }

    /**
     * Rebuilds the body in parsing order. Name length at 3, formula size at 4 and text lengths at
     * 10 to 13 are patched after their parts are written.
     */
    protected byte[] serialize(BiffWorkbook context) {
        com.valsalia.global.ByteArrayBuffer writer = new com.valsalia.global.ByteArrayBuffer( 128 );
        writer.writeShort( optionFlags );
        writer.writeByte( keyboardShortcut );
        writer.setPosition( 6 );
        // sheetIndex goes to offsets 6 and 8. The parser reads it from offset 8.
        writer.writeShort( sheetIndex );
        writer.writeShort( sheetIndex );
        // Moves to 14, where older names start. BIFF8 moves one byte further, to 15.
        writer.setPosition( HEADER_SIZE - 2 );
        if( context.isBiff8() ) {
            writer.setPosition( HEADER_SIZE - 1 );
            writer.write( com.valsalia.global.CharsetCodec.encode( name, context.getCharset() ) );
            // The name length is the number of encoded bytes written, not the character count.
            writer.putByte( 3, (byte) ( writer.size() - ( HEADER_SIZE - 1 ) ) );// name length
            writer.putByte( 3, (byte) ( writer.size() - ( HEADER_SIZE - 1 ) ) );// name length
        }
        else {
            writer.write( com.valsalia.global.CharsetCodec.encode( name, context.getCharset() ) );
            writer.putByte( 3, (byte) ( writer.size() - ( HEADER_SIZE - 2 ) ) );// name length
        }
        // A formula is written only for the three supported forms. Otherwise offset 4 is not set
        // here.
        if( formulaType == TOKEN_NAME_ALT || formulaType == TOKEN_AREA_3D_ALT || formulaType == TOKEN_REF_3D ) {
            int areaStart = writer.size();
            writer.writeByte( formulaType );// pseudo formula
            for( int index = 0; index < areaList.size(); index++ ) {
                // Every area must be a SheetRecord or a subtype, or this cast throws
                // ClassCastException.
                SheetRecord sheetRecord = (SheetRecord) areaList.get( index );
                switch( formulaType ) {
                    case TOKEN_NAME_ALT:
                    case TOKEN_AREA_3D_ALT:
                        sheetRecord.writeData( writer, context );
                        break;
                    case TOKEN_REF_3D:
                        // BIFF8 writes code, first row and first column after the token, 6 bytes
                        // per area.
                        if( context.isBiff8() ) {
                            writer.setPosition( writer.size() );
                            writer.writeShort( sheetRecord.code );
                            writer.writeShort( sheetRecord.firstRow );
                            writer.writeShort( sheetRecord.firstColumn );
                        }
                        else {
                            // The older layout skips 10 bytes, writes code, skips 2 more bytes,
                            // then writes the first row and one column byte: 17 bytes per area.
                            writer.setPosition( writer.size() + 10 );
                            writer.writeShort( sheetRecord.code );
                            writer.setPosition( writer.size() + 2 );
                            writer.writeShort( sheetRecord.firstRow );
                            writer.writeByte( (byte) sheetRecord.firstColumn );
                        }
                        break;
                }
            }
            // The formula size counts from the token byte through the last area.
            writer.putShort( 4, writer.size() - areaStart );
        }
        // Each text field records its start offset, writes the text, then patches its length byte
        // (offsets 10 to 13) with its character count in BIFF8, or the number of bytes written otherwise.
        int menuStart = writer.size();
        // In BIFF8 the length patch calls length() on each text, so all four texts must be
        // non-null before serializing.
        if( context.isBiff8() ) ExcelStrings.writeString( writer, customMenuText );
        else writer.write( com.valsalia.global.CharsetCodec.encode( customMenuText, context.getCharset() ) );
        writer.putByte( 10, (byte) ( context.isBiff8() ? customMenuText.length() : writer.size() - menuStart ) );
        int descStart = writer.size();
        if( context.isBiff8() ) ExcelStrings.writeString( writer, description );
        else writer.write( com.valsalia.global.CharsetCodec.encode( description, context.getCharset() ) );
        writer.putByte( 11, (byte) ( context.isBiff8() ? description.length() : writer.size() - descStart ) );
        int helpStart = writer.size();
        if( context.isBiff8() ) ExcelStrings.writeString( writer, helpTopic );
        else writer.write( com.valsalia.global.CharsetCodec.encode( helpTopic, context.getCharset() ) );
        writer.putByte( 12, (byte) ( context.isBiff8() ? helpTopic.length() : writer.size() - helpStart ) );
        int statusStart = writer.size();
        if( context.isBiff8() ) ExcelStrings.writeString( writer, statusText );
        else writer.write( com.valsalia.global.CharsetCodec.encode( statusText, context.getCharset() ) );
        writer.putByte( 13, (byte) ( context.isBiff8() ? statusText.length() : writer.size() - statusStart ) );
        return writer.toByteArray();
    }
}
