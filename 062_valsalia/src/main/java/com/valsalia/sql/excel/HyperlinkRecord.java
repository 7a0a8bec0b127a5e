/*
 * Reads and writes a hyperlink record made of a cell range, a flag word and a target that is a
 * URL, a File or a String. The buffer constructor walks the record with a running offset and picks
 * the link type from flag bits, sometimes after peeking at the next byte. The second constructor
 * derives both link type and flags from the Java type of the target object. serialize writes the
 * same layout back from those fields. The IntWriter methods pass their writes on to the range.
 */
package com.valsalia.sql.excel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

////////////////////////////////////////////////////////////////////////////////
//            0x1B8   HLINK
////////////////////////////////////////////////////////////////////////////////
class HyperlinkRecord extends StringRecordBase implements IntWriter {

	protected CellRangeAddress range;
	/**
	 * Bit 0x14 marks a text mark, 0x80 a friendly name and 0x100 a UNC link; bits 1, 2 and 8 feed
	 * the link-type choice.
	 */
	private int flags;
	private int linkType;
	/**
	 * Holds a URL, a File or a String depending on linkType, or the empty string when no type bit
	 * is set.
	 */
	private Object target;
	private String textMark;
	private String friendlyName;

	private static final int LINK_URL = 1;
	private static final int LINK_FILE = 2;
	private static final int LINK_UNC = 3;
	private static final int LINK_URN = 4;

	/**
	 * Each IntWriter method delegates to range, so writes go to the CellRangeAddress.
	 */
	public void writeInt(int i) {
		range.writeInt(i);
	}

	public void writeByte(int i) {
		range.writeByte(i);
	}

	public void writeShort(int i) {
		range.writeShort(i);
	}

	public void writeLong(int i) {
		range.writeLong(i);
	}

	protected HyperlinkRecord(int recordId, SerialBuffer buf, WriteContext ustr) {
		super(recordId);
		// Offsets are relative to the record body: four 16-bit bounds first, flags at 28, then
		// optional strings from 32.
		int firstRow = buf.getUnsignedLittleEndian(0, 2);
		int lastRow = buf.getUnsignedLittleEndian(2, 2);
		int firstCol = buf.getUnsignedLittleEndian(4, 2);
		int lastCol = buf.getUnsignedLittleEndian(6, 2);
		// The range constructor takes the first column before the first row, unlike the order the
		// bounds are read in.
		range = new CellRangeAddress(firstCol, firstRow, lastCol, lastRow);
		flags = buf.getUnsignedLittleEndian(28, 4);

		int nextStart = 32;
		if ((flags & 0x14) != 0) {
			// The length counts 16-bit characters, so the string spans len*2 bytes; len 5 advances
			// nextStart by 4 + 10.
			int len = buf.getUnsignedLittleEndian(nextStart, 4);
			nextStart += 4;
			textMark = StringUtil.decodeUnicodeString(buf.getBuffer(),
					nextStart, len * 2, true);
			nextStart += 2 * len;
		}
		if ((flags & 0x80) != 0) {
			int len = buf.getUnsignedLittleEndian(nextStart, 4);
			nextStart += 4;
			friendlyName = StringUtil.decodeUnicodeString(buf.getBuffer(),
					nextStart, len * 2, true);
			nextStart += 2 * len;
		}
		// Checks run in order: the UNC bit wins; then both low bits set peek for 3 to choose file
		// over URL; then bit 1 alone peeks for 0xe0 to choose URL over file.
		if ((flags & 0x100) != 0) {
			linkType = LINK_UNC;
		} else if ((flags & 3) == 3) {
			if (buf.byteAt(nextStart) == 3) {
				linkType = LINK_FILE;
			} else {
				linkType = LINK_URL;
			}
		} else if ((flags & 1) != 0) {
			if (buf.byteAt(nextStart) == (byte) 0xe0) {
				linkType = LINK_URL;
			} else {
				linkType = LINK_FILE;
			}
		} else if ((flags & 8) != 0) {
			linkType = LINK_URN;
		} else {
			// With no type bit set, linkType stays 0, so none of the branches below run and target
			// keeps the empty string.
			target = "";
		}
		if (linkType == LINK_URL) {
			nextStart += 16;
			int len = buf.getUnsignedLittleEndian(nextStart, 4);
			nextStart += 4;
			String s = StringUtil.decodeUnicodeString(buf.getBuffer(),
					nextStart, len - 24, true);
			try {
				target = new URL(s);
			} catch (MalformedURLException e) {
				// not a URL, check for UNC names
				if (s.startsWith("\\\\")) {
					target = s;
					linkType = LINK_UNC;
				} else {
					target = new File(s);
					linkType = LINK_FILE;
				}
			}
		} else if (linkType == LINK_FILE) {
			nextStart += 16;
			// Each up-level becomes a "..\" prefix, so 2 up-levels and "a.xls" give "..\..\a.xls".
			int upLevels = buf.getUnsignedLittleEndian(nextStart, 2);
			nextStart += 2;
			int len = buf.getUnsignedLittleEndian(nextStart, 4);
			nextStart += 4;
			// len counts bytes including a terminator, so len - 1 bytes are decoded but nextStart
			// moves on by len.
			String p = ByteEncoder.decodeString(buf.getBuffer(), nextStart,
					len - 1, "ISO8859_1");
			nextStart += len;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < upLevels; i++) {
				sb.append("..\\");
			}
			sb.append(p);
			target = new File(sb.toString());
			// Skips 24 bytes, then reads a 4-byte size that decides whether a further
			// length-prefixed section follows.
			nextStart += 24;
			int usela = buf.getUnsignedLittleEndian(nextStart, 4);
			nextStart += 4;
			if (usela > 0) {
				int restLen = buf.getUnsignedLittleEndian(nextStart, 4);
				nextStart += 4;
				nextStart += 2;
				StringUtil.decodeUnicodeString(buf.getBuffer(), nextStart,
						restLen, false);
			}
		} else if (linkType == LINK_UNC) {
			// UNC and URN targets both read a character count and decode len*2 bytes.
			int len = buf.getUnsignedLittleEndian(nextStart, 4);
			nextStart += 4;
			target = StringUtil.decodeUnicodeString(buf.getBuffer(), nextStart,
					len * 2, true);
		} else if (linkType == LINK_URN) {
			int len = buf.getUnsignedLittleEndian(nextStart, 4);
			nextStart += 4;
			target = StringUtil.decodeUnicodeString(buf.getBuffer(), nextStart,
					len * 2, true);
		}
	}

	//////////////////////////////////////////////////////////////////////
	protected HyperlinkRecord(CellRangeAddress fc, Object hl,
			String textMark) {
		// Record id 440 is fixed here. Link type is tested as URL, then text starting with a
		// double backslash, then File, else URN, so a File naming a UNC path becomes LINK_UNC.
		super(440);
		this.range = fc;
		this.target = hl;
		this.textMark = textMark;

		if (hl instanceof URL) {
			linkType = LINK_URL;
		} else if (hl.toString().startsWith("\\\\")) {
			linkType = LINK_UNC;
		} else if (hl instanceof File) {
			linkType = LINK_FILE;
		} else {
			linkType = LINK_URN;
		}

		// A URL gets flags 3, a file 1 plus bit 2 unless its path starts with ".", a URN 8 and a
		// UNC link 0x103; File "..\x.xls" gives 1 and "a.xls" gives 3.
		flags = 0;
		if (linkType == LINK_URL) {
			flags = 3;
			if (textMark != null) {
				flags |= 0x014; // unicode text mark
			}
		} else if (linkType == LINK_FILE) {
			flags = 1;
			String p = hl.toString();
			if (p.startsWith("/") || p.startsWith("\\")) {
				flags |= 2; // absolute path
			} else if (!p.startsWith(".")) {
				flags |= 2;
			}
			if (textMark != null) {
				flags |= 0x014; // unicode text mark
			}
		} else if (linkType == LINK_URN) {
			flags = 8;

		} else if (linkType == LINK_UNC) {
			flags = 0x103;
		}
	}

      public String toString()
      {
        return target.toString();
      }
    
///////////////////////////////////////////////////
//  Writes the range, the GUID, the flags and the link-type specific part.
///////////////////////////////////////////////////
    protected byte[] serialize( WriteContext ustr )
    { com.valsalia.global.SerialBuffer buf = new com.valsalia.global.SerialBuffer( 256 );

      // Bounds are written rows first, the order the reading constructor expects.
      buf.appendShortLittleEndian( range.firstRow );
      buf.appendShortLittleEndian( range.lastRow );
      buf.appendShortLittleEndian( range.firstCol );
      buf.appendShortLittleEndian( range.lastCol );

      byte[] moniker = new byte[]{
        (byte)0xd0, (byte)0xc9, (byte)0xea, (byte)0x79, (byte)0xf9, (byte)0xba, (byte)0xce, (byte)0x11,
        (byte)0x8c, (byte)0x82, (byte)0x00, (byte)0xaa, (byte)0x00, (byte)0x4b, (byte)0xa9, (byte)0x0b,
      };
      buf.write( moniker);

      // 8 bytes of bounds plus the 16-byte constant put this int at offset 24 and the flags at 28,
      // where the reader looks for them.
      buf.writeIntLittleEndian( 2 );
      buf.writeIntLittleEndian( flags );

      // The count is characters plus one for the two zero bytes that follow; "ab" writes 3, then 4
      // + 2 bytes, which matches len*2 on reading.
      if(0 != (flags & 0x14)){
        buf.writeIntLittleEndian( textMark.length()+1 );
        StringUtil.writeUnicodeChars( buf, textMark );
        buf.writeRawByte((byte)0);
        buf.writeRawByte((byte)0);
      }

      // Only records read with bit 0x80 carry friendlyName; the second constructor never sets that
      // bit.
      if(0 != (flags & 0x80)) {
        buf.writeIntLittleEndian( friendlyName.length()+1 );
        StringUtil.writeUnicodeChars( buf, friendlyName );
        buf.writeRawByte((byte)0);
        buf.writeRawByte((byte)0);
      }

      if( linkType == LINK_URL ) {
        // url
        String p = target.toString();

        buf.write(
                new byte[]{ (byte)0xe0, (byte)0xc9, (byte)0xea, (byte)0x79, (byte)0xf9, (byte)0xba, (byte)0xce, (byte)0x11,
                  (byte)0x8c, (byte)0x82, (byte)0x00, (byte)0xaa, (byte)0x00, (byte)0x4b, (byte)0xa9, (byte)0x0b}
                );
        // This is the byte length of the string and its two-byte terminator plus the 24 bytes
        // written after it; reading subtracts those 24 again.
        buf.writeIntLittleEndian( (p.length()+1)*2+24 );
        StringUtil.writeUnicodeChars( buf, p );
        buf.writeRawByte((byte)0);
        buf.writeRawByte((byte)0);
        buf.write(
                new byte[]{ 0x79, 0x58, (byte)0x81, (byte)0xf4, 0x3b, 0x1d, 0x7f, 0x48,
                  (byte)0xaf, 0x2c, (byte)0x82, 0x5d, (byte)0xc4, (byte)0x85, 0x27, 0x63,
                  0x00, 0x00, 0x00, 0x00, (byte)0xa5, (byte)0xab, 0x00, 0x00 });
      }
      else if( linkType == LINK_FILE ) {
        // is a file
        File file = ( File )target;
        // Components are gathered leaf first, so index 0 is the file name and the last index is
        // the root-most part.
        com.valsalia.global.ObjectArrayList parents = new com.valsalia.global.ObjectArrayList();
        com.valsalia.global.ObjectArrayList shortNames = new com.valsalia.global.ObjectArrayList();
        parents.add(file.getName());
        shortNames.add(shortenFileName(file.getName()));

        File p = file.getParentFile();
        while( p != null ) {
          parents.add( p.getName() );
          shortNames.add(shortenFileName(p.getName()) );
          p = p.getParentFile();
        }

        // Trailing ".." entries, which are the root-most parts, are counted into upLevels and
        // removed, stopping at the first other name; components .., .., x, a.xls give upLevels 2.
        int upLevels = 0;
        int chop = parents.size() - 1;
        boolean doit = true;
        while( doit && chop >= 0 ) {
          if(parents.getElement( chop ).equals("..")) {
            upLevels++;
            parents.deleteAt( chop );
            shortNames.deleteAt( chop );
          }
          else
            doit = false;
          chop--;
        }

        StringBuffer longName = new StringBuffer();
        StringBuffer shortName = new StringBuffer();

        // keep the drive letter unless it is drive C
        if( file.getPath().length() > 1 && file.getPath().charAt( 1 ) == ':' ) {
          char drive = file.getPath().charAt( 0 );
          if( drive != 'C' && drive != 'c' ) {
            longName.append( drive );
            longName.append( ':' );
            shortName.append( drive );
            shortName.append( ':' );
          }
        }

       // The path is rebuilt root first with backslashes between parts, but none after the file
       // name.
       for( int i = parents.size() - 1; i >= 0; i-- ) {
          longName.append((String)parents.getElement(i));
          shortName.append((String)shortNames.getElement(i));
          if( i != 0) {
          	longName.append( "\\" );
          	shortName.append( "\\" );
          }
        }


        String longFile = longName.toString();
        String shortFile = shortName.toString();
        byte moniker2[] = new byte[]{
                (byte)0x03, (byte)0x03, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
                (byte)0xc0, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x46,
        };
        buf.write(moniker2);
        buf.appendShortLittleEndian( upLevels );
        // patch remembers where the length goes; after the string and its zero byte are written,
        // the real byte count replaces the placeholder, which is 6 for "a.xls" under ISO8859_1.
        int patch = buf.size();
        buf.writeIntLittleEndian( longFile.length()+1 );
        buf.write( ByteEncoder.encodeString( longFile, "ISO8859_1" ));
        buf.writeRawByte((byte)0);
        buf.putIntLittleEndian( patch, buf.size() - patch - 4 );
      byte[] skiptwelveFFs = new byte[]{
              (byte)0xff, (byte)0xff, (byte)0xad, (byte)0xde, 0, 0, 0, 0,
              0, 0, 0, 0, 0, 0, 0, 0,
              0, 0, 0, 0, 0, 0, 0, 0,
      };
      buf.write(skiptwelveFFs);
      buf.writeIntLittleEndian( 0 );

      }
      else if( linkType == LINK_URN ) {
        // urn
        String p = target.toString();
        // The count includes one terminator character, matching the len*2 bytes read back.
        buf.writeIntLittleEndian( p.length()+1);
        StringUtil.writeUnicodeChars( buf, p );
        buf.writeRawByte((byte)0);
        buf.writeRawByte((byte)0);
      }
      else if( linkType == LINK_UNC ) {
        String p = target.toString();
        buf.writeIntLittleEndian( p.length() +1);
        StringUtil.writeUnicodeChars( buf, p );
        buf.writeRawByte((byte)0);
        buf.writeRawByte((byte)0);
      }
      return buf.toByteArray();
    }

    /**
     * Builds an 8.3-style name by splitting at the first dot: a base over 8 characters becomes its
     * first 6, "~" and the excess, cut to 8, and the extension is cut to 3. "spreadsheet.xlsx"
     * gives "spread~5.xls", and a 20-character base gives "abcdef~1" since "~14" is cut.
     */
    private static final String shortenFileName( String p )
    { final int dot = p.indexOf( '.' );
      String file = null,
              ext = null;
      if( dot == -1 ) {
        file = p;
        ext = "";
      }
      else {
        file = p.substring( 0, dot );
        ext = p.substring( dot+1 );
      }
      if( file.length() > 8 ) {
        StringBuffer sb = new StringBuffer();
        sb.append(file.substring( 0, 6 ));
        sb.append('~');
        sb.append(file.length()-6);
        file = sb.toString().substring( 0, 8);
      }
      ext = ext.substring( 0, Math.min( 3, ext.length() ));

      if( ext.length() > 0 ) {
        StringBuffer sb = new StringBuffer();
        sb.append( file );
        sb.append( '.' );
        sb.append( ext );
        return sb.toString();
      }
      return file;
    }

}
