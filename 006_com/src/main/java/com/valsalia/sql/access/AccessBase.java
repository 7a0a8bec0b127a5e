package com.valsalia.sql.access;

import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;
import java.sql.Types;

abstract class AccessBase {
	/**
	 * Access page type constants.
	 */
	static final byte INDEX_PAGE_TYPE = -1;
    static final byte FREE_PAGE_TYPE = 0;
    static final byte DATA_PAGE_TYPE = 1;
    static final byte TABLE_DEF_PAGE_TYPE = 2;
    static final byte INDEX_NODE_PAGE_TYPE = 3;
    static final byte LEAF_NODE_PAGE_TYPE = 4;
    static final byte USAGE_MAP_PAGE_TYPE = 5;
	
	/**
	 * Access object type constants.
	 */
	static final int FORM_TYPE = 0;
	static final int TABLE_TYPE = 1;
	static final int MACRO_TYPE = 2;
	static final int RESERVED_NAME_TYPE = 3;
	static final int REPORT_TYPE = 4;
	static final int VIEW_TYPE = 5;
	static final int LINKED_TABLE_TYPE = 6;
	static final int MODULE_TYPE = 7;
	static final int RELATIONSHIP_TYPE = 8;
	static final int UNKNOWN_9_TYPE = 9;
	static final int UNKNOWN_10_TYPE = 10;
	static final int DATABASE_TYPE = 11;
	static final int UNKNOWN_12_TYPE = 12;
	static final int UNKNOWN_OBJECT_TYPE = -1;
	
	/**
	 * Indexed by the object type constants 0 to 11. UNKNOWN_12_TYPE and UNKNOWN_OBJECT_TYPE have
	 * no entry, so getObjectTypeName falls to its catch branch for them.
	 */
	private static final String[] OBJECT_TYPE_NAMES = {
		"Form", "TABLE", "Macro", "RESERVED NAME", 
		"Report", "VIEW", "LINKED TABLE", "Module",
		"Relationship", "Unknown 9", "Unknown 10", "Database",
	};
	
	
	/**
	 * Format version constants.
	 */
	static final int VERSION_JET3 = 0;
	static final int VERSION_JET4 = 1;
	static final int VERSION_JET2000 = 2;
	static final int VERSION_JET2003 = 3;
	/**
	 * No constant has the value 4, and isAceOrLater tests ">= 5". Any new version value must keep
	 * this numeric order, because the "OrLater" checks compare with ">=".
	 */
	static final int VERSION_ACE2007 = 5;
    
    //Access数据库签名声明
    static final byte[] JET_DB_SIGNATURE = "Standard Jet DB".getBytes();
    static final byte[] ACE_DB_SIGNATURE = "Standard ACE DB".getBytes();
    
    // Format marker bytes ('N' and 'S')
	static final byte DB_FORMAT_MARKER_N = 0x4e;
	static final byte DB_FORMAT_MARKER_S = 0x53;
    
    protected static final int PAGE_HEADER_SIZE = 12;

	/**
	 * The page number of this page.
	 */
	int pageNumber;
	
	/**
	 * The database identifier, copied from the parent.
	 */
	int databaseId;
	
	/**
	 * The format version number, compared against VERSION_JET3 and the other
	 * version constants.
	 */
	int formatVersion;
	
	/**
	 * The byte array of the page data.
	 */
	byte[] pageData;

	/** The database's page size in bytes, copied from the parent. */
	int pageSize;
	
    /** The maximum recursion depth */
	protected static final int MAX_UNSIGNED_BYTE = 255;
	
	/** The recursion depth of this instance */
	protected int recursionDepth = 0;
	
	protected static final int PAGE_SIZE_2K = 2048;
	protected static final int PAGE_SIZE_4K = 4096;
	
    /**
     * Returns a readable description of a page type.
     */
    protected static String describePageType(byte type) {
    	switch (type) {
	    case INDEX_PAGE_TYPE:
	    	return "index page";
	    case DATA_PAGE_TYPE:
	    	return "data page";
	    case TABLE_DEF_PAGE_TYPE:
	    	return "table definition page";
	    case INDEX_NODE_PAGE_TYPE:
	    	return "index node page";
	    case LEAF_NODE_PAGE_TYPE:
	    	return "leaf node page";
	    case USAGE_MAP_PAGE_TYPE:
	    	return "usage map page";
	    default:
	    	return "page type" + type;
    	}
    }
    
    /**
     * Returns the type name of an object according to its integer type.
     * @param type	0 - 11
     * @return		Such as "TABLE", "VIEW"
     */
    protected static String getObjectTypeName(int type) {
    	try {
    		return OBJECT_TYPE_NAMES[type];
    	}
    	catch (ArrayIndexOutOfBoundsException e) {
    		return "Unkown " + type;
    	}
    }
    
    /**
     * True if this format version is Jet3.
     */
    static final boolean isJet3(int formatVersion) {
        return (formatVersion == VERSION_JET3);
    }
    
    /**
     * True if this format version is Jet4 or later.
     */
    static final boolean isJet4OrLater(int formatVersion) {
        // Any value other than VERSION_JET3 counts, including ACE2007 and values not declared
        // here.
        return (formatVersion != VERSION_JET3);
    }
    
    /**
     * True if this format version is Jet2000 or later.
     */
    static final boolean isJet2000OrLater(int formatVersion) {
    	return formatVersion >= VERSION_JET2000;
    }
    
    /**
     * True if this format version is Jet2003 or later.
     */
    static final boolean isJet2003OrLater(int formatVersion) {
    	return formatVersion >= VERSION_JET2003;
    }    

    
    /**
     * True if this format version is ACE2007 or later.
     */
    static final boolean isAceOrLater(int formatVersion) {
    	return formatVersion >= VERSION_ACE2007;
    }
    
	protected byte getPageType() {
		// The first byte of a page holds its page type.
		return pageData[0];
	}

	protected AccessBase() {
	}
	
	/**
     * Constructs a new AccessBase object
     * @param parent
     * @param databasePageNumber
     * @param buffer
     * @throws SQLException 
     */
    protected AccessBase(AccessBase parent, int databasePageNumber, byte[] buffer) throws SQLException {    	
    	// Each page built from a parent is one level deeper. The chain is cut past 255 levels, so
    	// a page cycle ends in an SQLException instead of unbounded recursion. A null parent
    	// throws NullPointerException here.
    	this.recursionDepth = parent.recursionDepth + 1;
    	if (recursionDepth > MAX_UNSIGNED_BYTE) {
            throw ErrorFactory.create("Found some recursive information at page " + 
            		parent.pageNumber, 143360);
    	}
    	
    	this.databaseId = parent.databaseId;
    	this.formatVersion = parent.formatVersion;
    	this.pageSize = parent.pageSize;
    	this.pageNumber = databasePageNumber;
    	// The array is kept by reference, so later changes to buffer are seen by this page.
    	this.pageData = buffer;
    	
    	// The second byte of a valid page must be 1
        if ((this.pageData[1] != DATA_PAGE_TYPE)) {
        	throw ErrorFactory.create("An invalid Access page " + databasePageNumber,
        			139264);
        }
    }

    /**
	 * Reads in and decodes a single value from a buffer. 
	 */
	protected static Object decodeValue(byte[] buffer, boolean encoding) {
		// A null buffer yields null, not an empty value.
		return (buffer == null) ? 
				null : 
				decodeValueRange(buffer, 0, buffer.length, encoding);
	}
	
	/**
	 * Decodes compressed text when it starts with the 0xFF 0xFE marker,
	 * otherwise returns the UTF-16 characters.
	 */
	protected static Object decodeValueRange(byte[] buffer, int index, int length, boolean encoding) {
		// After the FF FE marker, a 0x00 byte toggles between single-byte mode and two-byte
		// little-endian mode, starting in single-byte mode. For example, FF FE 41 00 34 12 decodes
		// to "A" followed by char 0x1234. This path returns a String, while the other path returns
		// char[].
		if (encoding && length >= 2 && buffer[index] == (byte)0xFF && buffer[index + 1] == (byte)0xFE) {
			// skip the compression marker
			index += 2;
			length -= 2;
			// The remaining byte count is an upper bound on the character count.
			StringBuffer sb = new StringBuffer(length);
			
			boolean inFlagChar = true;
			try {
				for (int i = 0; i < length; i++, index++) {
					if (buffer[index] == (byte)0x00) {
						inFlagChar = !inFlagChar;
					}
					else {
						if (inFlagChar)
							sb.append((char)(buffer[index] & 0xFF));
						else {
							// This reads index + 1. When the last byte opens a pair, that read
							// runs past the end and the catch keeps the lone byte.
							char c = (char)((buffer[index] & 0xFF) + ((buffer[index + 1] & 0xFF) << 8));
							sb.append(c);
							i++;
							index++;
						}
					}
				}
			}
			catch (ArrayIndexOutOfBoundsException ex){
				// a truncated buffer keeps its last single byte
				sb.append((char)(buffer[index] & 0xFF));
			}

			return sb.toString();
		}
		
		// not compressed, decode as UTF-16LE
		char[] chars = decodeChars(buffer, index, length);
		
		return chars;
	}
	
	/**
	 * Decodes UTF-16LE bytes into characters.
	 */
	protected static char[] decodeChars(byte[] buffer, int index, int length) {
		// An odd trailing byte is not counted. Length 5 gives 2 chars.
		int size = length / 2;
		char[] chars = new char[size];
		int i = 0;
		try {
			for (; i < size; i++) {
				// Little-endian: bytes 41 00 give 'A'.
				chars[i] = (char)((buffer[index] & 0xFF) + ((buffer[index + 1] & 0xFF) << 8));
				index += 2;
			}
		}
		catch (ArrayIndexOutOfBoundsException ex){
			// a truncated buffer keeps its last single byte
			chars[i] = (char)(buffer[index] & 0xFF);
		}
		
		return chars;
	}
	
	protected static boolean hasUtf16Bom(byte[] bytes) {
		// Needs at least two bytes. A null array throws NullPointerException.
		return bytes.length > 1 && bytes[0] == (byte)0xFF && bytes[1] == (byte)0xFE;
	}
	
	/**
	 * Encodes UTF-16 data back into a byte buffer.
	 * @param s
	 * @return
	 */
	protected static byte[] encodeString(String s) {
		// Null gives DefaultKeyHolder.EMPTY_BYTES, while encodeColumnChars gives null for null.
		if (s == null)
			return DefaultKeyHolder.EMPTY_BYTES;
		// Two bytes per char, low byte first: "AB" becomes 41 00 42 00.
		byte[] out = new byte[s.length() << 1];
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			out[i << 1] = (byte)c;
			out[(i << 1) + 1] = (byte)(c >>> 8); 
		}
		return out;
	}
	
	/**
	 * Encodes UTF-16 data back into a byte buffer.
	 * @param chars
	 * @return
	 */
	protected static byte[] encodeChars(char[] chars) {
		return (chars == null) ? 
				DefaultKeyHolder.EMPTY_BYTES : 
				encodeCharRange(chars, 0, chars.length);
	}
	
	/**
	 * Encodes UTF-16 data back into a byte buffer.
	 * @param chars
	 * @param index
	 * @param length
	 * @return
	 */
	protected static byte[] encodeCharRange(char[] chars, int index, int length) {
		// index + length must lie within chars; no bounds check is made before the loop.
		byte[] out = new byte[length << 1];
    	for (int i = 0; i < length; i++) {
    		char c = chars[index + i];
    		out[i << 1] = (byte)c;
    		out[(i << 1) + 1] = (byte)(c >>> 8); 
    	}
    	
    	return out;
	}

	/**
	 * Encodes UTF-16 data back into a byte buffer.
	 * 
	 * @param chars
	 * @param column
	 * @return
	 */
	protected static byte[] encodeColumnChars(char[] chars, Column column) {
		return (chars == null) ? null : encodeColumnCharRange(chars, 0, chars.length, column);
	}

	/**
	 * Encodes characters, compressed when the column allows it and it saves
	 * at least two bytes.
	 */
	private static byte[] encodeColumnCharRange(char[] chars, int index, int length, Column column) {
		// compression applies only to non-fixed columns that are flagged for
		// it or are memo columns
		if ((column.nullable || column.getSqlType() == Types.LONGVARCHAR)
				&& !column.fixed) {
			// is compression allowed?
			boolean single = false;
			// Memo text is compressed only up to 32 chars. Other types need a declared size over
			// 2.
			switch (column.getSqlType()) {
			case Types.LONGVARCHAR:
				single = length <= 32;
				break;
			default:
				single = column.getLength() > 2;
			}
			
			if (single) {
				boolean flag = true;
				// Initial capacity covers the marker plus two bytes per char.
				ByteBuffer buffer = new ByteBuffer(length * 2 + 2);
				// mark the beginning of the compressed data
				buffer.writeByte((byte)0xFF);
				buffer.writeByte((byte)0xFE);
				int i = 0;
				for (; i < length; i++ ) {
					char c = chars[index + i];
					// A zero low byte would be written as 0x00, which the decoder reads as a mode
					// toggle. So the loop stops here and the text is stored uncompressed.
					if ((c & 0xFF) == 0)
						break;// a zero low byte stops compression
					else if ((c & 0xFF00) == 0) {
						// single-byte character
						if (!flag) {
							flag = true;
							buffer.writeByte((byte)0);
						}
						buffer.writeByte((byte)(c & 0xFF));
					}
					else {
						// two-byte character
						if (flag) {
							flag = false;
							buffer.writeByte((byte)0);
						}
						buffer.writeByte((byte)(c & 0xFF));
						buffer.writeByte((byte)(c >>> 8));
					}
				}
				
				// Return the compressed bytes only if all characters were
				// taken and at least two bytes are saved.
				if (i == length && ((length << 1) - buffer.size() >= 2))
					switch (column.getSqlType()) {
					case Types.LONGVARCHAR:
						// A compressed memo of 256 bytes or more falls through to the uncompressed
						// encoding.
						if (buffer.size() < 256)// must less than 256
							return buffer.toByteArray();
						break;
					default:
						return buffer.toByteArray();
					}
			}
		}

		return encodeCharRange(chars, index, length);
	}	
}
