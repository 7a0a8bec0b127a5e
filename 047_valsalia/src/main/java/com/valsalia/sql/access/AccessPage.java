/*
 * Base for pages read from an Access-style database file: it holds a page buffer, number, size and
 * options, defines page-type and object-type codes, and converts text between bytes and strings. A
 * child page is built from its parent and is one level deeper, so page links that loop are stopped
 * once depth passes 255. Text is stored either as plain little-endian two-byte chars or, when a
 * column permits, in a compressed form that starts with 0xFF 0xFE and toggles between one-byte and
 * two-byte chars at each zero byte.
 */
package com.valsalia.sql.access;

import com.valsalia.global.ByteBuilder;
import com.valsalia.global.Constants;
import com.valsalia.global.ConversionErrors;

import java.sql.SQLException;

abstract class AccessPage {
	
	/**
	 * Page Type Constants
	 */ 
	static final byte TYPE_INDEX = -1;
	static final byte TYPE_NONE = 0;
	static final byte TYPE_DATA = 1;
	static final byte TYPE_TABLE_DEF = 2;
	static final byte TYPE_INDEX_NODE = 3;
	static final byte TYPE_LEAF_NODE = 4;
	static final byte TYPE_USAGE_MAP = 5;

	static final int OBJ_FORM = 0;
	static final int OBJ_TABLE = 1;
	static final int OBJ_MACRO = 2;
	static final int OBJ_RESERVED = 3;
	static final int OBJ_REPORT = 4;
	static final int OBJ_VIEW = 5;
	static final int OBJ_LINKED_TABLE = 6;
	static final int OBJ_MODULE = 7;
	static final int OBJ_RELATIONSHIP = 8;
	static final int OBJ_UNKNOWN_9 = 9;
	static final int OBJ_UNKNOWN_10 = 10;
	static final int OBJ_DATABASE = 11;
	static final int OBJ_UNKNOWN_12 = 12;

	static final int OBJ_NONE = -1;

	/**
	 * Indexed by object type code: the 12 names cover codes 0 to 11, so code 12 and OBJ_NONE get
	 * the fallback text from objectTypeName.
	 */
	private static final String[] OBJECT_TYPE_NAMES = 
	{"Form", "TABLE", "Macro", "RESERVED NAME", "Report", "VIEW", 
	"LINKED TABLE", "Module", "Relationship", "Unknown 9", "Unknown 10",
	"Database"};

	static final int FLAG_ZERO = 0;
	static final int FLAG_ONE = 1;
	static final int FLAG_TWO = 2;
	static final int FLAG_THREE = 3;
	static final int FLAG_FIVE = 5;
	
	/** Jet engine identifier bytes */
	static final byte[] JET_SIGNATURE = "Standard Jet DB".getBytes();
	/** ACE engine identifier bytes */
	static final byte[] ACE_SIGNATURE = "Standard ACE DB".getBytes();

	static final byte FORMAT_JET_N = 'N';
	static final byte FORMAT_JET_S = 'S';
	
	// Page Header Size
	protected static final int PAGE_HEADER_SIZE = 12;
	
	/**
	 * Takes the first byte of a page buffer; TYPE_NONE and unknown bytes fall to the generic name.
	 */
	protected static String pageTypeName(byte pageType) {
		switch (pageType) {
		case TYPE_INDEX:
			return "index page";
		case TYPE_DATA:
			return "data page";
		case TYPE_USAGE_MAP:
			return "usage map page";
		case TYPE_INDEX_NODE:
			return "index node page";
		case TYPE_LEAF_NODE:
			return "leaf node page";
		case TYPE_TABLE_DEF:
			return "table definition page";
		default:
			return "page";
		}
	}
	
	/**
	 * Ids outside 0 to 11, including negatives, are caught as index errors and become a text
	 * naming the id.
	 */
	protected static String objectTypeName(int id) {
		try {
			return OBJECT_TYPE_NAMES[id];
		} catch (ArrayIndexOutOfBoundsException e) {
			return "Unkown " + id;
		}
	}
	
	static final boolean isZero(int x) {	
		return x == 0;
	}

	static final boolean isNonZero(int x) {
		return x != 0;
	}

	static final boolean atLeast2(int x) {
		return x >= 2;
	}

	static final boolean atLeast3(int x) {
		return x >= 3;
	}

	static final boolean atLeast5(int x) {
		return x >= 5;
	}
	
	int pageNumber, options, pageSize;
	
	/** Page buffer */	
	byte[] data;

	protected final static int MAX_UNSIGNED_BYTE = 0xFF;
	
	/** 页面读取深度, 超过一定值则视为递归引用并抛出异常 */
	protected int depth = 0;
	
	protected final static int BUFFER_SIZE_2K = 2048;
	protected final static int BUFFER_SIZE_4K = 4096;
	
	protected byte getPageType() {
		return data[0];
	}

	protected AccessPage(){};

	/**
	 * 获得一个数据页面
	 */
	protected AccessPage(AccessPage parent, int pageNumber, byte[] data)
	throws SQLException {
		// More than 255 nested levels is taken as a loop in the page links.
		this.depth = parent.depth + 1;
		if (depth > MAX_UNSIGNED_BYTE)
			throw ConversionErrors.newException("Found some recursive information at page " + parent.pageNumber, 143360);
		
		options = parent.options;
		pageSize = parent.pageSize;
		this.pageNumber = pageNumber;
		this.data = data;
		
		// Every page read through this constructor must have 1 in its second byte.
		if (this.data[1] != 0x1)
			throw ConversionErrors.newException("An invalid Access page " + pageNumber, 139264);
	}	
	
	
	/**
	 * 字符串解码
	 */
	protected static Object decodeText(byte[] data, boolean allow3form) {
		return data == null ? null : decodeTextRange(data, 0, data.length, allow3form);
	}
	
	/** 
	 * 文字类型字符串解码.
	 * @param offset data start index
	 * @param length data length
	 * @param allow3form 允许以0xFF 0xFE开头的压缩Unicode格式
	 */
	protected static Object decodeTextRange(byte[] data, int offset, int length, boolean allow3form) {
		// 压缩Unicode: 以0xFF 0xFE开头, 0字节在单字节和双字节字符之间切换
		if (allow3form && length >= 2 &&
			data[offset] == -1 && data[offset + 1] == -2) {
			// Skips the marker; from here length counts payload bytes, and the loop index i counts
			// bytes, not chars.
			length -= 2;
			offset += 2;
	
			StringBuffer sb = new StringBuffer(length);
			boolean compressedMode = true;
			
			try {
				for (int i = 0; i < length; i++) {
					// Example: payload 41 42 00 01 04 yields 'A', 'B', then the zero switches to
					// wide mode and 01 04 becomes char 0x0401.
					if (data[offset] == 0) {				
						// Toggle compressed/wide chars mode
						compressedMode = !compressedMode;				
					} else {			
						if (compressedMode) {
							sb.append((char)(data[offset] & 0x00FF));						
						} else {
							// Wide chars are low byte first; the extra offset and i steps consume
							// the second byte.
							sb.append((char)((data[offset] & 0x00FF) + ((data[offset+1] & 0x00FF) << 8)));
							offset++;
							i++;
						}
					}
					offset++;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				sb.append((char) (data[offset] & 0x00FF));
			}
			
			return sb.toString();			
		} else {
			return decodeChars(data, offset, length);
		}
	}

	/**
	 * 按小端Unicode直接转换, 数据不足时最后一个字符只取低字节.
	 */
	protected static char[] decodeChars(byte[] data, int from, int len) {
		// An odd trailing byte is dropped: len 5 gives two chars. If the array ends early, the
		// char at the break keeps only its low byte and later slots stay zero.
		char[] buffer = new char[len / 2];
		int i = 0;
		try {
			for (; i < buffer.length; i++, from += 2) {
				buffer[i] = (char) ((data[from] & 0xFF) +
						((data[from + 1] & 0xFF) << 8));
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			buffer[i] = (char) (data[from] & 0xFF);
		}
		return buffer;
	}
	
	protected static boolean isUnicodeBom(byte[] data) {
		return data.length > 1 && data[0] == -1 && data[1] == -2;
	}

	/**
	 * 从Unicode字符串创建byte[]对象
	 */
	protected static byte[] encodeText(String text) {
		// Two bytes per char, low byte first; null gives the shared empty array.
		if (text == null) return Constants.EMPTY_BYTES;
		byte[] data = new byte[text.length() << 1];
		char c;
		for (int i = 0; i < text.length(); i++) {
			data[(i << 1)] = (byte) (c = text.charAt(i));
			data[(i << 1) + 1] = (byte) (c >>> 8);
		}
		return data;
	}

	/**
	 * 从Unicode字符串创建byte[]对象
	 */
	protected static byte[] encodeChars(char[] chars) {
		return chars == null ? Constants.EMPTY_BYTES : encodeCharRange(chars, 0, chars.length);
	}

	/**
	 * 从Unicode字符串创建byte[]对象
	 */
	protected static byte[] encodeCharRange(char[] chars, int offset, int length) {
		byte[] data = new byte[length << 1];
		char c;
		for (int i = 0; i < length; i++) {
			data[(i << 1)] = (byte) (c = chars[offset + i]);
			data[(i << 1) + 1] = (byte) (c >>> 8);
		}
		return data;
	}

	/**
	 * 从Unicode字符串创建byte[]对象, 按列设置可能采用压缩Unicode格式
	 */
	protected static byte[] encodeCharsFor(char[] chars, AccessColumn column) throws SQLException {
		// Null input gives null here, while encodeChars gives an empty array.
		return chars == null ? null : AccessPage.encodeCompressed(chars, 0, chars.length, column);
	}

	private static byte[] encodeCompressed(char[] chars, int offset, int length, AccessColumn column) throws SQLException {
		// Compression is tried only for readOnly or format -1 columns that are not autoIncrement;
		// all other cases use plain two-byte encoding.
		if ((column.readOnly || column.getFormat() == -1) && !column.autoIncrement) {
			boolean compress;
			switch (column.getFormat()) {
			case -1:
				// Format -1 compresses values of at most 32 chars; other formats only when the
				// column's byte size is over 2.
				compress = length <= 32;
				break;
			default:
				compress = column.getByteSize() > 2;
				break;
			}

			if (compress) {
				ByteBuilder fields = new ByteBuilder(length * 2 + 2);
				boolean compressedMode = true;
					
				fields.append((byte)-1);
				fields.append((byte)-2);

				int i;
				for (i = 0; i < length; i++) {
					char c = chars[offset + i];
					// A zero byte is the mode toggle, so a char such as 0x0100 ends the attempt.
					if ((c & 0x00FF) == 0x00) {
						// A zero low byte cannot be stored compressed, fall back to plain encoding
						break;
					} else if ((c & 0xFF00) == 0x0000) {
						// Wide -> Compressed
						if (!compressedMode) {
							compressedMode = true;
							fields.append((byte) 0x0);
						}
						fields.append((byte) (c & 0x00FF));
					} else {
						// Compressed -> Wide
						if (compressedMode) {
							compressedMode = false;
							fields.append((byte) 0x0);
						}
						fields.append((byte) (c & 0x00FF));
						fields.append((byte) (c >>> 8));
					}
				}

				// Compressed output is kept only if all chars were encoded and it saves at least 2
				// bytes: "ABC" gives 5 bytes against 6 and stays plain, "ABCD" gives 6 against 8.
				// Format -1 also needs it under 256 bytes.
				if (i == length && (length << 1) - fields.length() >= 2) {
					switch (column.getFormat()) {
					case -1:
						if (fields.length() < 256) return fields.toByteArray();
						break;
					default:
						return fields.toByteArray();
					}
				}
			}
		}
		return encodeCharRange(chars, offset, length);
	}

}
