/*
 * Converts between Java chars and byte encodings (UTF-8, UTF-16 in both byte orders, and
 * ISO-8859-1), joins values into text, and holds numeric code constants. Each encoder takes a char
 * range and a ByteBuilder, asks the builder through reserve for an array big enough for the worst
 * case, writes from that array's index 0, and then sets the builder's length to the number of
 * bytes written. The decoders other than decodeLenient work the same way through
 * TextWriter.reserveChars and setCharCount. encodeString and encodeChars wrap encodeCharsInto with
 * a fresh builder, and decodeBytes wraps decodeBytesInto with a fresh writer. decodeLenient and
 * encodeCodePoint stand on their own.
 */
package com.valsalia.xml;

import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.TextWriter;

public class CharsetCodec2{

	protected static final String EMPTY_STRING = "";

	public static final String OPEN_BRACE	 = "{";

	public static final String CLOSE_BRACE   = "}";

	public static final String DOUBLE_QUOTES = "\"\"";

	public static final String SINGLE_QUOTES = "''";

	protected static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

	// Node kinds
	public static final int NODE_CDATA      = 10;

	public static final int NODE_COMMENT      = 11;

	public static final int NODE_ELEMENT      = 1;

	public static final int NODE_ATTRIBUTE    = 2;

	// Flag bits
	protected static final int FLAG_ONE        = 1;
	protected static final int FLAG_TWO        = 2;
	protected static final int FLAG_FOUR       = 4;
	protected static final int FLAG_EIGHT      = 8;
	protected static final int FLAG_SIXTEEN    = 16;

	// Tokens
	public static final int TOKEN_CHAR      = 256;

	public static final int TOKEN_SPACE     = 257;

	public static final int TOKEN_DOUBLE    = 258;

	public static final int TOKEN_OPEN      = 259;

	public static final int TOKEN_LIST      = 260;

	public static final int TOKEN_FOR       = 261;

	public static final int TOKEN_ENTITY    = 262;

	public static final int TOKEN_WILDCARD   = 263;

	// Types
	public static final int TYPE_ANY        = 512;

	public static final int TYPE_GOTO       = 513;

	public static final int TYPE_GROUP      = 514;

	public static final int TYPE_OPTION     = 515;
	/**
	 * Lead-byte prefixes for sequences of two to seven bytes; each one is also the mask that tests
	 * the next shorter prefix, so b&0xE0 == 0xC0 picks out a two-byte lead.
	 */
	private static final char UTF8_LEAD_2_MASK = (char)0xC0;
	private static final char UTF8_LEAD_3_MASK = (char)0xE0;
	private static final char UTF8_LEAD_4_MASK = (char)0xF0;
	private static final char UTF8_LEAD_5_MASK = (char)0xF8;
	private static final char UTF8_LEAD_6_MASK = (char)0xFC;
	private static final char UTF8_LEAD_7_MASK = (char)0xFE;
	private static final char ASCII_LIMIT = (char)0x7F;
	private static final char QUESTION_MARK = (char)0x3F;
	private static final char FIVE_BIT_MASK = (char)0x1F;
	private static final char FOUR_BIT_MASK = (char)0x0F;

	public static final int TYPE_LONG     = 516;
	public static final int TYPE_DATE       = 517;
	public static final int TYPE_VOID      = 518;
	public static final int TYPE_PATTERN    = 519;
	public static final int TYPE_KEY       = 520;
	public static final int TYPE_VALUE       = 521;

	public static final int FACET_MIN          = 768;
	public static final int FACET_MAX          = 769;
	public static final int FACET_LENGTH       = 770;

	// Derivation methods
	public static final int DERIVE_RESTRICT 	= 1024;
	public static final int DERIVE_EXTEND 		= 1025;
	public static final int DERIVE_LIST			= 1026;
	public static final int DERIVE_UNION 		= 1027;

	// Whitespace handling
	public static final int WHITESPACE_PRESERVE = 1280;
	public static final int WHITESPACE_REPLACE  = 1281;
	public static final int WHITESPACE_COLLAPSE = 1282;

	// Ordering
	public static final int ORDER_SEQUENCE = 1283;
	public static final int ORDER_CHOICE   = 1284;

	//-------------------------------------------------------------------------
	// Converts a value to text; arrays and lists are joined with the separator.
	//<param name="value">value to convert</param>
	//<param name="separator">separator between elements</param>
	//<returns>the resulting string</returns>
	public final static String joinToString(Object value, char separator)
	{
		// A null value fails every instanceof test and reaches value.toString(), which throws
		// NullPointerException; the same happens for a null element inside an array or list.
		if(value instanceof String) {
			return ((String)value).toString();
		} else if(value instanceof Object[]) {
			// Nested arrays are flattened recursively with the same separator, so {"a", {"b","c"}}
			// with ',' gives "a,b,c".
			Object[] list = (Object[])value;
			TextWriter tw = new TextWriter();
			for(int i=0; i<list.length; i++) {
				if(i > 0) {
					tw.append(separator);
				}
				tw.append(joinToString(list[i], separator));
			}
			return tw.toString();
		} else if(value instanceof AbstractObjectList) {
			// Lists are walked the same way through getCount and get, so a list inside an array,
			// or an array inside a list, is flattened as well.
			AbstractObjectList list = (AbstractObjectList)value;
			TextWriter tw   = new TextWriter();
			for(int i=0; i < list.getCount(); i++) {
				if(i > 0) {
					tw.append(separator);
				}
				tw.append(joinToString(list.get(i), separator));
			}
			return tw.toString();
		} else {
			// other objects use toString()
			return value.toString();
		}
	}

	//-------------------------------------------------------------------------
	// Encodes a string as UTF-8 bytes.
	public ByteBuilder encodeString(String str)
	{
		  // Copies the string into a char array because encodeCharsInto works on a char range.
		  char[] chars = new char[str.length()];
		  str.getChars(0,chars.length,chars,0);
		  return encodeChars(chars,0,chars.length);
	}

	//-------------------------------------------------------------------------
	// Encodes a range of chars as UTF-8 bytes.
	public ByteBuilder encodeChars(char[] chars, int offset, int length)
	{
		  // The char count is only the initial capacity; encodeCharsInto reserves up to three
		  // bytes per char itself.
		  ByteBuilder bb = new ByteBuilder(length);
		  encodeCharsInto(chars,offset,length,bb);
		  return bb;
	}

	// Writes the UTF-8 bytes directly into the builder's array; U+0000 takes two bytes.
	public static void encodeCharsInto(char[] chars, int offset, int length, ByteBuilder bb){
	  // Three bytes per char is the worst case, because surrogate halves are not combined here.
	  // Each half of a supplementary char falls into the three-byte branch, so the char becomes
	  // two three-byte groups.
	  byte[] bytes = bb.reserve(length*3);
	  int position=0;
	  int lim = offset+length;
	  for(int i=offset; i<lim; i++){
		  char c = chars[i];
		  // The range starts at 1, so U+0000 falls through to the two-byte branch and is written
		  // as 0xC0 0x80.
		  if(c >= (char)1 && c <= ASCII_LIMIT) {
				bytes[position++] = (byte)c;
		  } else if(c > (char)0x7FF) {
				// Example: '€' U+20AC gives 0xE0|2, 0x80|0x02 and 0x80|0x2C, which are the bytes
				// E2 82 AC.
				bytes[position++] = (byte)(UTF8_LEAD_3_MASK | ((c>>12)&0xF) );
				bytes[position++] = (byte)(0x80 | ((c>>6)&0x3F) );
				bytes[position++] = (byte)(0x80 | ((c>>0)&0x3F) );
		  } else {
				// Example: 'é' U+00E9 gives 0xC0|3 and 0x80|0x29, which are the bytes C3 A9.
				bytes[position++] = (byte)(UTF8_LEAD_2_MASK | ((c>>6)&0x1F) );
				bytes[position++] = (byte)(0x80 | ((c>>0)&0x3F) );
		  }
	  }
	  // position counts the bytes actually written; "aé" writes 3 bytes even though 6 were
	  // reserved.
	  bb.setLength(position);
	}

	//-------------------------------------------------------------------------
	// Decodes UTF-8 bytes of up to three bytes per char.
	public static TextWriter decodeBytes(byte[] bytes, int offset, int len)
	{
		TextWriter tw = new TextWriter(len);
		decodeBytesInto(bytes, offset, len, tw);

	    return tw;
	}

	// Writes the decoded chars directly into the writer's array.
	public static void decodeBytesInto(byte[] bytes, int offset, int len, TextWriter tw){
		// Every decoded char consumes at least one byte, so len chars is always enough room.
		char[] chars = tw.reserveChars(len);
		int flag; // lead byte
		byte x, y;
		int i=0;
		int j=0;
		while(i< len){
			flag = bytes[offset+i]&255;
			// The high nibble of the lead byte picks the sequence length: 0 to 7 for one byte, 12
			// and 13 for two bytes (110xxxxx), and 14 for three bytes.
			switch (flag>>4){
				case 0: case 1: case 2: case 3: case 4: case 5: case 6: case 7:
					i++;
					chars[j++]=(char)flag;
					break;
				case 12: case 13:
					i +=2;
					x = bytes[offset+i-1];
					// Example: C3 A9 gives (0x03<<6)|0x29 = 0xE9, which is 'é'.
					chars[j++]=(char)(((flag&31)<<6)|(x&63));
					break;
				case 14:
					i +=3;
					x = bytes[offset+i-2];
					y = bytes[offset+i-1];
					// Example: E2 82 AC gives 0x2000|0x80|0x2C = 0x20AC, which is '€'.
					chars[j++]=(char)(((flag&15)<<12)|((x&63)<<6)|((y&63)<<0));
					break;
				// Continuation bytes (nibbles 8 to 11) also land here. The bytes after a four-byte
				// lead are therefore skipped one at a time, and the whole sequence produces no
				// char.
				default:
					// skip a byte that does not start a one- to three-byte sequence
					i++;
					break;
			}
		}
		// j is the number of chars produced, which can be smaller than len.
		tw.setCharCount(j);
	}

	// Decodes UTF-8 bytes, also accepting four- to six-byte lead bytes; returns null for a null or empty array.
	public final static TextWriter decodeLenient(byte[] bytes, int offset, int len){
	    int limit = offset+len;
	    int next;
	    TextWriter tw = new TextWriter(len);

	    char c;
	    byte b;

		// A null or zero-length array returns null before any byte is read; the writer created
		// above is then simply dropped.
		if(null == bytes || 0 >= bytes.length)
			return null;

	    for(int i=offset; i<limit; i++){
	    	b = bytes[i];
	    	// Bytes are signed, so 0x00 to 0x7F are exactly the non-negative values, and each one
	    	// is copied as a single char.
	    	if(0 <= b) {
	    		c = (char)b;
	    		tw.append(c);
	    	} else if (0 == b) {
	    		break;
	    	} else {
		    	next=0;
		    	// The negative byte is sign-extended before masking. Example: 0xC3 is -61, and -61
		    	// & 0xE0 = 0xC0, so the two-byte branch computes 0x29 | (3<<6) = 0xE9.
		    	if(UTF8_LEAD_2_MASK == (b&UTF8_LEAD_3_MASK) ){
					c = (char)((char)(next | bytes[i+1]&0x3F) | (b&0x1F)<<6);
					i+=1;
		    	}else if(UTF8_LEAD_3_MASK == (b&UTF8_LEAD_4_MASK) ){
					c = (char)((char)((char)(next | bytes[i+2]&0x3F) | (bytes[i+1]&0x3F)<<6) | (b&0xF)<<12);
					i+=2;
		    	}else if(UTF8_LEAD_4_MASK == (b&UTF8_LEAD_5_MASK) ){
					// The four- to six-byte branches combine only the last three continuation
					// bytes into the char, and move i past the whole sequence so the loop resumes
					// at the next lead byte.
					c = (char)((char)((char)(next | bytes[i+3]&0x3F) | (bytes[i+2]&0x3F)<<6) | (bytes[i+1]&0x3F)<<12);
					i+=3;
		    	}else if(UTF8_LEAD_5_MASK == (b&UTF8_LEAD_6_MASK) ){
					c = (char)((char)((char)(next | bytes[i+4]&0x3F) | (bytes[i+3]&0x3F)<<6) | (bytes[i+2]&0x3F)<<12);
					i+=4;
		    	}else if(UTF8_LEAD_6_MASK == (b&UTF8_LEAD_7_MASK) ){
					c = (char)((char)((char)(next | bytes[i+5]&0x3F) | (bytes[i+4]&0x3F)<<6) | (bytes[i+3]&0x3F)<<12);
					i+=5;
		    	} else {
		    		// A stray continuation byte or a 0xFE/0xFF byte keeps only its low seven bits;
		    		// for example, 0xA9 becomes ')' (0x29).
		    		c = (char)(b & 0x7F);
		    	}

		    	tw.append(c);
	    	}
	    }

		return tw;
	}

	//-------------------------------------------------------------------------
	// Encodes one char, or a surrogate pair, as UTF-8.
	//<param name="cp1">first code unit</param>
	//<param name="cp2">second code unit, used when cp1 is a high surrogate</param>
	//<param name="b">buffer to write to</param>
	//<returns>number of bytes written</returns>
	public static int encodeCodePoint(char cp1, char cp2, byte[] b)
	{
		// b must hold at least four bytes, and the return value says how many leading bytes are
		// valid. A lone low surrogate as cp1 returns 0, so the low half of a pair is dropped when
		// it is passed again after its high half.
		if((char)0x7F >= cp1) {
			b[0] = (byte)cp1;
			return 1;
		} else if((char)0x7FF >= cp1) {
			b[0] = (byte)(UTF8_LEAD_2_MASK|((cp1>>6)&0x1F));
			b[1] = (byte)(0x80|(cp1&0x3F));
			return 2;
		} else if((0xD800 <= cp1) && (cp1 <= (0xD800+0x3FF))) {
			// 如果cp1取值在高代理取值范围之内，则cp2必须在低代理取值范围
			if((0xDC00 <= cp2) && (cp2 <= (0xDC00+0x3FF))) {
				// Rebuilds the code point bit by bit. Example: for U+1F600 the pair is D83D, DE00,
				// giving b1=0, b2=0x18, b3=0xF and b4=1 (b4 is bits 6 to 9 of cp1 plus one, the
				// plane number). The output is F0 9F 98 80.
				byte b1 = (byte)(cp2&0x3F);
				byte b2 = (byte)((cp1&3)<<4);
				b2 = (byte)(b2|((cp2>>6)&0xF));
				byte b3 = (byte)((cp1>>2)&0xF);
				byte b4 = (byte)(((cp1>>6)&0xF)+1);
				b[0] =(byte)(UTF8_LEAD_4_MASK|((b4>>2)&0x7));
				b[1] =(byte)(0x80|(((b4&0x3)<<4)|b3));
				b[2] =(byte)(0x80|b2);
				b[3] =(byte)(0x80|b1);
				return 4;
			} else {
				// A high surrogate that is not followed by a low surrogate is rejected, so half of
				// a pair is never encoded on its own.
				throw new IllegalArgumentException(
							"Malformed Unicode Surrogate Pair ("
							+ (int)cp1 + "," + (int)cp2 + ")");
			}
		} else if((	(char)0xDC00 <= cp1) && (cp1 <= (0xDC00+0x3FF))) {
			// 如果cp1取值在低代理取值范围之内，则过滤
			return 0;
		} else {
			// The remaining chars, 0x800 to 0xFFFF outside the surrogate ranges, take three bytes
			// in the same layout as encodeCharsInto.
			b[0] = (byte)(UTF8_LEAD_3_MASK|((cp1>>12)&0xF));
			b[1] = (byte)(0x80|((cp1>>6)&0x3F));
			b[2] = (byte)(0x80|(cp1&0x3F));
			return 3;
		}
	}

	// Encodes chars as UTF-16BE bytes.
	public static void encodeUtf16Be(char[] chars, int offset, int len, ByteBuilder bb)
	{
	    int c=0;
	    int limit = offset+len;

		// Every UTF-16 code unit is exactly two bytes, and surrogate pairs pass through as two
		// separate units.
		byte[] bytes = bb.reserve(len<<1);
		int position = 0;

	    for(int i=offset; i<limit; i++){

	      c = chars[i];

		  // Big-Endian: the most significant byte first
		  bytes[position++]=(byte)(c>>>8);
		  // Example: 'é' 0x00E9 is written as 00 E9.
		  bytes[position++]=(byte)c;
	    }

	    bb.setLength(position);
	}

	// Encodes chars as UTF-16LE bytes.
	public static void encodeUtf16Le(char[] chars, int offset, int len, ByteBuilder bb)
	{
	    int c=0;
	    int limit = offset+len;

		byte[] bytes = bb.reserve(len<<1);
		int position = 0;

	    for(int i=offset; i<limit; i++){

	      c = chars[i];

		  // Little-Endian: the least significant byte first
		  bytes[position++]=(byte)c;
		  // Example: 'é' 0x00E9 is written as E9 00.
		  bytes[position++]=(byte)(c>>>8);

	    }

	    bb.setLength(position);
	}

	// Decode bytes in UTF-16BE encoding.
	public static void decodeUtf16Be(byte[] bytes, int offset, int len, TextWriter tw)
	{
	    // An odd final byte is ignored; with len 5, only 2 chars are decoded.
	    int columns = len>>1;
	    char[] chars=tw.reserveChars(columns);
	    // The char count is set first, and the reserved array is then filled in place.
	    tw.setCharCount(columns);

		int currentCharIndex = 0;
		int currentByteIndex = 0;

	    while (currentCharIndex < columns)
	    {
		    // Example: the bytes 20 AC give (0x20<<8)|0xAC = '€'.
		    chars[currentCharIndex++] = (char)(((bytes[offset+currentByteIndex]&0xFF)<<8)
		    		| (bytes[offset+currentByteIndex + 1]&0xFF));
		    currentByteIndex += 2;
	    }
	}

	// Decode bytes in UTF-16LE encoding.
	public static void decodeUtf16Le(byte[] bytes, int offset, int len, TextWriter tw)
	{
		int columns = len>>1;
	    char[] chars=tw.reserveChars(columns);
	    tw.setCharCount(columns);

		int currentCharIndex = 0;
		int currentByteIndex = 0;

	    while (currentCharIndex < columns )
	    {
		    // Example: the bytes AC 20 give (0x20<<8)|0xAC = '€', because the second byte of each
		    // pair is the high one.
		    chars[currentCharIndex++] = (char)(((bytes[offset+currentByteIndex + 1]&0xFF)<<8)
		    		| (bytes[offset+currentByteIndex]&0xFF));
		    currentByteIndex += 2;
	    }
	}

	// Encodes chars as ISO-8859-1 bytes, keeping the low byte of each char.
	public static void encodeLatin1(char[] chars, int offset, int len, ByteBuilder bb){
	  byte[] bytes = bb.reserve(len);
	  int position=0;
	  int limit = offset+len;
	  // Chars above 0xFF lose their high byte; for example, '€' U+20AC is written as 0xAC.
	  for(int i=offset; i<limit; i++)
		  bytes[position++] = (byte)(chars[i]);

	  // One byte is written per char, so len equals the number of bytes written.
	  bb.setLength(len);
	}

	// Decode bytes in ISO8859 encoding.
	public static void decodeLatin1(byte[] bytes, int offset, int len, TextWriter tw){
		char[] chars = tw.reserveChars(len);
		tw.setCharCount(len);
		for(int i = 0; i < len; i++) {
			// The &255 stops sign extension, so byte 0xE9 (-23) becomes U+00E9 and not 0xFFE9.
			chars[i] = (char)(bytes[offset+i]&255);
		}
	}
}
