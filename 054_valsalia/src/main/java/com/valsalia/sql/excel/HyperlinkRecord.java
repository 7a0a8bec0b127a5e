/*
 * Reads and writes a hyperlink record made of a CellRange and a target, which the parser turns
 * into a URL, a File or a String. The byte-parsing constructor takes the range from the first
 * eight bytes and a flag word from offset 28. It then reads optional location and sub-address
 * strings and picks a link type from the flags and the first byte of the 16 bytes that follow.
 * Finally it decodes the target in that type's layout. The second constructor derives type and
 * flags from a caller-supplied target, and serialize writes everything back in the layout the
 * parser expects. The RecordVisitor methods forward to the range.
 */
package com.valsalia.sql.excel;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

class HyperlinkRecord extends WritableRecord implements RecordVisitor {
	
	/**
	 * The cells the link covers; serialize writes its firstRow, lastRow, firstColumn and
	 * lastColumn in that order, the same order the parser reads them.
	 */
	protected CellRange linkInfo;

	/**
	 * Each visitor method passes its argument unchanged to linkInfo, so visiting this record has
	 * exactly the effect of visiting its range.
	 */
	public void visitRow(int x2) {
		linkInfo.visitRow(x2);
	}

	public void visitCell(int x1) {
		linkInfo.visitCell(x1);
	}

	public void visitColumn(int col2) {
		linkInfo.visitColumn(col2);
	}

	public void visitEnd(int lastRow) {
		linkInfo.visitEnd(lastRow);
	}
	
	/**
	 * Flag word stored at offset 28. The code tests 0x14 and 0x80 to decide whether the location
	 * and sub-address strings are present, and 0x100, 1, 2 and 8 to choose the target layout. The
	 * parser sets 0x100 itself when URL text fails to parse but starts with two backslashes.
	 */
	private int linkFlags;
    private int linkType;
    /**
     * After parsing this is a URL, a File or a String, depending on linkType; after the second
     * constructor it is whatever object the caller passed.
     */
    private Object linkTarget;
    private String location;
	private String subAddress;
	
	/**
	 * Internal codes for linkType. They are not written out; the output carries the choice through
	 * linkFlags and the 16-byte block that precedes the target.
	 */
	private final static int LINK_TYPE_URL = 1;
	private final static int LINK_TYPE_FILE = 2;
	private final static int LINK_TYPE_UNC = 3;
	private final static int LINK_TYPE_OTHER = 4;

    /**
     * Expects data to start at the range: four two-byte values at offsets 0, 2, 4 and 6. Bytes 8
     * to 27 are not read; serialize fills them with a 16-byte block and the int 2.
     */
    protected HyperlinkRecord(int type, com.valsalia.global.ByteArrayBuffer data, BiffWorkbook context ) {
        super(type);
        int firstRow = data.readInt(0, 2);
        int lastRow = data.readInt(2, 2);
        int firstColumn = data.readInt(4, 2 );
        int lastColumn = data.readInt(6, 2);
        linkInfo = new CellRange(firstRow, firstColumn, lastRow, lastColumn);
        int offset = 28;
        linkFlags = data.readInt(offset, 4);
        offset += 4;
		// Either bit 0x04 or 0x10 means a location follows: a four-byte count of UTF-16 characters
		// including the terminator, then the characters. For len 5 the code decodes (5 - 1) * 2 =
		// 8 bytes, which is four characters, and advances 10 bytes so that the terminator is
		// skipped.
		if ((linkFlags & 0x14) != 0) {
			int len = data.readInt(offset, 4);
			offset += 4;
			location = ExcelStrings.utf16BytesToString( data.getBuffer( ), offset, 
					(len - 1) * 2);
			offset += 2 * len;
		}
		// Same layout as the location, gated by bit 0x80. The second constructor never sets this
		// bit, so only parsed records carry a sub-address.
		if ((linkFlags & 0x80) != 0) {
			int len = data.readInt(offset, 4);
			offset += 4;
			subAddress = ExcelStrings.utf16BytesToString(
					data.getBuffer( ), offset, ( len - 1 ) * 2);
			offset += 2 * len;
		}
        // 3 is the first byte of the file moniker guid, -32 (0xe0) that of the url guid
        if ((linkFlags & 0x100) != 0) {
            // This test comes first, so bit 0x100 selects UNC whatever the other bits and the next
            // byte are.
            linkType = LINK_TYPE_UNC;
        } else if ((linkFlags & 3) == 3) {
        	// With bits 1 and 2 both set, only a leading byte 3 selects FILE; any other byte, 0xe0
        	// included, is read as URL.
        	if (data.getByte(offset) == 3) {
				linkType = LINK_TYPE_FILE;
			} else {
				linkType = LINK_TYPE_URL;
			}
        } else if ((linkFlags & 1) != 0) {
			// With bit 1 alone the default is reversed: only 0xe0 selects URL, and every other
			// byte selects FILE.
			if ( data.getByte(offset) == -32 ) {
				linkType = LINK_TYPE_URL;
			} else {
				linkType = LINK_TYPE_FILE;
			}
		} else if ((linkFlags & 8) != 0  ){
            // Bit 8 without bit 1 selects the plain-text layout that the final branch below reads.
            linkType = LINK_TYPE_OTHER; 
        } else {
        	// With none of bits 0x100, 1 or 8 set, the next byte decides exactly as in the
        	// bit-1-only case.
        	if (data.getByte(offset) == -32) {
				linkType = LINK_TYPE_URL;
			} else {
				linkType = LINK_TYPE_FILE;
			}
        }
        // URL layout: skip the 16-byte block and read a four-byte length counted in bytes, not
        // characters. Then decode length - 2 bytes, leaving out the two-byte terminator. For an
        // eight-character URL serialize writes (8 + 1) * 2 = 18, so 16 bytes are decoded back.
        if (linkType == LINK_TYPE_URL) {
            offset += 16;
            int len = data.readInt(offset, 4);
            offset += 4;
            String urlText = ExcelStrings. utf16BytesToString( data.getBuffer( ),offset, 
            		len - 2 );
            // Text that java.net.URL rejects is kept. If it starts with a double backslash the
            // record becomes UNC, and 0x100 is set so that the flags agree with the new type.
            // Anything else becomes a File.
            try {
                this.linkTarget = new URL(urlText);
            } catch (MalformedURLException e) {
            	if (urlText.startsWith("\\\\")) {
            		linkTarget = urlText;
					linkType = LINK_TYPE_UNC;
					linkFlags |= 0x100;
            	} else {
            		linkTarget = new File(urlText);
            		linkType = LINK_TYPE_FILE;
            	}
            }
        } else if (linkType == LINK_TYPE_FILE) {
            // File layout: skip the 16-byte block, read a two-byte count of parent levels, then
            // read a four-byte byte length of the path that includes one zero terminator.
            // pathLength - 1 bytes are decoded as ISO-8859-1.
            offset += 16;
            int upLevels = data.readInt(offset, 2);
            offset += 2;
            int pathLength = data.readInt(offset, 4);
            offset += 4;
            String path = com.valsalia.global.CharsetCodec.decode( data.getBuffer( ), offset, 
            		pathLength - 1, "ISO8859_1" );
            offset += pathLength;
            // Prefixes one ..\ per parent level; 2 levels and a\b.txt give ..\..\a\b.txt.
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < upLevels; i++)
                buffer.append("..\\");
            buffer.append( path );
            this.linkTarget = new File(buffer.toString());

            // Steps over 24 fixed bytes, the same count serialize writes. It then reads a count
            // that serialize writes as 0, so records produced by this class skip the following
            // block.
            offset += 24;
            int extraCount = data.readInt(offset, 4);
            offset += 4;
            if (extraCount > 0) {
                int extraLen = data.readInt(offset, 4);
                offset += 4;
				offset += 2;
                ExcelStrings.utf16BytesToString( data.getBuffer( ), offset, 
                		extraLen);
            }
        } else if (linkType == LINK_TYPE_UNC) {
        	// UNC and plain-text targets have no 16-byte block: a four-byte UTF-16 character
        	// count, including the terminator, comes straight after the optional strings.
        	int len = data.readInt(offset, 4);
			offset += 4;
			String target = ExcelStrings.utf16BytesToString(
					data.getBuffer(), offset, (len - 1) * 2);
        	linkTarget = target;
        } else {
            // Same layout as the UNC branch; the decoded text is stored as a String.
            int len = data.readInt(offset, 4);
            offset += 4;
            linkTarget = ExcelStrings.utf16BytesToString( data.getBuffer( ),offset, 
            		(len - 1) * 2);
        }
    }

    /**
     * Chooses the type from the target in this order: a URL object, then any target whose toString
     * starts with two backslashes (a File included), then a File, then anything else. A null
     * target is not a URL, so linkTarget.toString() throws NullPointerException.
     */
    protected HyperlinkRecord(CellRange cellRange, Object linkTarget, 
    		String location  ) {
        super(440);
        this.linkInfo = cellRange;
        this.linkTarget = linkTarget;
        this.location = location;
        if (linkTarget instanceof URL) {
            linkType = LINK_TYPE_URL;
        } else if (linkTarget.toString().startsWith("\\\\")) {
        	linkType = LINK_TYPE_UNC;
        } else if (linkTarget instanceof File) {
            linkType = LINK_TYPE_FILE;
        } else {
        	linkType = LINK_TYPE_OTHER;
        }

        // Flags by type: URL 3, FILE 1 or 3, OTHER 8, and UNC 259, which is 0x100 | 3. URL and
        // FILE add 0x14 when a location is given; OTHER and UNC do not, so their location is never
        // written even if one was passed.
        linkFlags = 0;
        if (linkType == LINK_TYPE_URL) {
            linkFlags = 3;
            if (location != null) {
                linkFlags |= 0x14;
            }
        } else if (linkType == LINK_TYPE_FILE) {
            linkFlags = 1;
        	String path = linkTarget.toString();
        	// Bit 2 stays clear only for paths starting with '.': ../data.xls gives 1, while
        	// /data.xls and data.xls both give 3. The parser reads either value, followed by the
        	// file block's leading byte 3, as FILE.
        	if (path.startsWith("/") || path.startsWith("\\")) {
        		linkFlags |= 2;
        	} else if (path.startsWith(".")) {
        		//relative path
        	} else {
        		linkFlags |= 2;
        	}
            if (location != null) {
                linkFlags |= 0x14;
            }
        } else if (linkType == LINK_TYPE_OTHER) {
        	linkFlags = 8;
        } else if (linkType == LINK_TYPE_UNC) {
            linkFlags = 259;
        }
    }

    /**
     * Delegates to the target, so a URL yields its full text and a File its path.
     */
    public String toString() {
        return linkTarget.toString();
    }

    protected byte[] serialize(BiffWorkbook context) {

        com.valsalia.global.ByteArrayBuffer data = new com.valsalia.global.ByteArrayBuffer( 256 );
        // The 8-byte range, the 16-byte block and the int 2 fill offsets 0 to 27, which puts
        // linkFlags at offset 28, where the parser reads it.
        data.writeShort( linkInfo.firstRow );
        data.writeShort( linkInfo.lastRow );
        data.writeShort( linkInfo.firstColumn );
        data.writeShort( linkInfo.lastColumn );

        //write out the statically defined 16-byte guid
        byte[] guid = new byte[] {
                ( byte ) 0xd0, ( byte ) 0xc9, ( byte ) 0xea, 0x79,
                ( byte ) 0xf9, ( byte ) 0xba, ( byte ) 0xce, 0x11,
                ( byte ) 0x8c, ( byte ) 0x82, 0x00, ( byte ) 0xaa, 0x00,
                0x4b, ( byte ) 0xa9, 0x0b };
        data.write( guid );
        data.writeInt(2);
        data.writeInt(linkFlags);
        
        // The count written is characters plus one, followed by the text and two zero bytes; this
        // matches the parser's (len - 1) * 2 decode and 2 * len skip. location is non-null here
        // whenever 0x14 came from the second constructor, which sets the bit only for a non-null
        // location.
        if ((linkFlags & 0x14) != 0) {
			data.writeInt(location.length() + 1);
			ExcelStrings.writeUtf16String(data, location);
			data.writeByte((byte) 0);
			data.writeByte((byte) 0);
		}
		// Reached only for parsed records, since the second constructor never sets 0x80.
		if ((linkFlags & 0x80) != 0) {
			data.writeInt(subAddress.length() + 1);
			ExcelStrings.writeUtf16String(data, subAddress);
			data.writeByte((byte) 0);
			data.writeByte((byte) 0);
		}

        if (linkType == LINK_TYPE_URL) {
            String urlText = linkTarget.toString();
            //write the url guid
            byte[] urlGuid = new byte[] {
                    ( byte ) 0xe0, ( byte ) 0xc9, ( byte ) 0xea, 0x79,
                    ( byte ) 0xf9, ( byte ) 0xba, ( byte ) 0xce, 0x11,
                    ( byte ) 0x8c, ( byte ) 0x82, 0x00, ( byte ) 0xaa, 0x00,
                    0x4b, ( byte ) 0xa9, 0x0b };
            data.write( urlGuid  );
            // This length is a byte count that includes the two-byte terminator, (chars + 1) * 2,
            // unlike the character counts written for the other strings.
            data.writeInt((urlText.length() + 1) * 2);
			ExcelStrings.writeUtf16String(data, urlText);
			data.writeByte((byte) 0);
			data.writeByte((byte) 0);
        } 
        else if (linkType == LINK_TYPE_FILE) {
            // The cast holds because both constructors assign the FILE type only together with a
            // File target. The block written below starts with byte 3, which the parser tests when
            // it classifies flags 1 or 3.
            File file = (File) linkTarget;

            //maintain our own record of file hierarchy
            com.valsalia.global.ObjectList longFileNames = new com.valsalia.global.ObjectList();
            com.valsalia.global.ObjectList shortFileNames = new com.valsalia.global.ObjectList();

            // Names are gathered from the leaf upward, so index 0 is the file name and the last
            // index is the outermost part. For new File("../../a/b.txt") the list is b.txt, a, ..,
            // .. and shortFileNames is kept in step index for index.
            longFileNames.add(file.getName());
            shortFileNames.add(toShortDosName(file.getName()));

            File parentFile = file.getParentFile();
            while (parentFile != null) {
                longFileNames.add(parentFile.getName());
                shortFileNames.add(toShortDosName(parentFile.getName()));
                parentFile = parentFile.getParentFile();
            }

            //count the levels of relative hierarchy ( ../..)
            boolean continueChecking = true;
            int ii = longFileNames.size() - 1;
            int upLevels = 0;
            // Walks from the outermost end and removes leading .. entries from both lists until it
            // meets the first other name; the example gives upLevels 2 and leaves b.txt, a.
            while (continueChecking && ii >= 0) {
                if (((String) longFileNames.get(ii)).equals("..")) {
                    upLevels++;
                    longFileNames.remove(ii);
                    shortFileNames.remove(ii);
                } else {
                    continueChecking = false;
                }
                ii--;
            }//end while

            //combine the short and long file names
            StringBuffer longFileName = new StringBuffer();
            StringBuffer shortFileName = new StringBuffer();

            //keep the drive letter unless it is drive C
            if (file.getPath().length() > 1 && file.getPath().charAt(1) == ':') {
            	char drive = file.getPath().charAt(0);
            	if (drive != 'C' && drive != 'c') {
	                longFileName.append(drive);
	                longFileName.append(':');
	                shortFileName.append(drive);
	                shortFileName.append(':');
            	}
            }
            // Joins from the outermost name down to index 0 with backslashes, whatever separator
            // the File used; the example becomes a\b.txt.
            for (int i = longFileNames.size() - 1; i >= 0; i--) {
                longFileName.append((String) longFileNames.get(i));
                shortFileName.append((String) shortFileNames.get(i));
                if (i != 0) {
                    longFileName.append("\\");
                    shortFileName.append("\\");
                }
            }
            String longPath = longFileName.toString();
            String shortPath = shortFileName.toString();

            //write the file moniker guid
            data.write( new byte[]{3, 3, 0, 0, 0, 0, 0, 0, ( byte ) 0xc0, 0,
    				0, 0, 0, 0, 0, 0x46 } );

            //write the number of directories above the working directory
            data.writeShort(upLevels);

            //write the path length
            int startPos = data.size( ); //use this to write the length later
            // For a\b.txt the placeholder is later replaced by 8: seven ISO-8859-1 bytes plus the
            // zero terminator.
            data.writeInt(longPath.length() + 1);

            //write the path ( iso8859_1)
            data.write( com.valsalia.global.CharsetCodec.encode( longPath, "ISO8859_1" ) );
            data.writeByte( ( byte ) 0 ); //terminate with a nullchar

            //overwrite the length written above with the byte count of the path
            data.setInt(startPos, data.size( ) - startPos - 4);

            //write out other file link stuff
            data.write( new byte[] { ( byte ) 0xff, ( byte ) 0xff, ( byte ) 0xad,
                    ( byte ) 0xde, 0
                    , 0, 0, 0, 0, 0, 0
                    , 0, 0, 0, 0, 0, 0
                    , 0, 0, 0, 0, 0, 0, 0 } );
            // This zero is the count the parser reads after stepping over the 24 bytes written
            // just before, so the parser skips its optional extra block.
            data.writeInt(0);
        } else if (linkType == LINK_TYPE_OTHER) {
            // Plain-text and UNC targets share one layout: character count plus one, the UTF-16
            // text and two zero bytes, with no 16-byte block in front.
            String text = this.linkTarget.toString();
            data.writeInt(text.length() + 1);
			ExcelStrings.writeUtf16String(data, text);
			data.writeByte((byte) 0);
			data.writeByte((byte) 0);
        } else if (linkType == LINK_TYPE_UNC) {
        	String text = this.linkTarget.toString();
            data.writeInt(text.length() + 1);
			ExcelStrings.writeUtf16String(data, text);
			data.writeByte((byte) 0);
			data.writeByte((byte) 0);
		}
        return data.toByteArray( );
    }//serialize( )

    /**
     * Builds an 8.3 DOS file name from a long file name.
     */
    private final static String toShortDosName(String longName) {
        // Splits at the first dot, so a.b.c has base a and extension b.c. Documents.backup has a
        // 9-character base and becomes Docume~3.bac.
        int dotindex = longName.indexOf('.');
        String baseName = null;
        String extension = null;
        if (dotindex == -1) {
            baseName = longName;
            extension = "";
        } else {
            baseName = longName.substring(0, dotindex);
			extension = longName.substring(dotindex + 1);
        }
        if (baseName.length() > 8) {
            // The suffix is the base length minus 6; a 20-character base gives ~14, and the cut to
            // 8 characters leaves ~1.
            String digit = "~" + ( baseName.length() - 6);
            baseName = baseName.substring(0, 6) + digit;
            baseName = baseName.substring(0, 8); //in case the number gets silly
        }
        extension = extension.substring(0, Math.min(3, extension.length()));
        if ( extension.length() > 0 )
            return baseName + '.' + extension;
        return baseName;
    }//toShortDosName( )

}//HyperlinkRecord( )
