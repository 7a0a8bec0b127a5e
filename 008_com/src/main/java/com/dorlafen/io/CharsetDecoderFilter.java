/*
 * Decodes a byte range of a ParseBuffer through a named charset into its char buffer, and in
 * strict mode refuses characters not allowed in XML. Both decode methods cap the byte count,
 * decode the bytes to a String with ByteFormatter, drop one trailing '?' that follows a cut
 * multi-byte sequence, copy the chars into charBuffer, and report the bytes consumed in charOffset
 * and the chars produced in state. Only decodeChars also records the start offsets and checks each
 * char.
 */
package com.dorlafen.io;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;

/**
 * XML character decoder for a named charset.
 */

public final class CharsetDecoderFilter implements CharFilter {

	private boolean strictXml;
	private String charsetName;

	public CharsetDecoderFilter(boolean strictXml, String charsetName) {
		this.strictXml = strictXml;
		this.charsetName = charsetName;
	}

	@Override
	public int getMinCharsPerByte() {
		return 1;
	}

	@Override
	public int getMaxCharsPerByte() {
		return 2;
	}

	@Override
	public void decodeChars(ParseBuffer inBuf, int beginByteOffset,
			int endByteOffset, int beginCharOffset, int endCharOffset)
			throws SQLException {
		// Caps the byte count at twice the char room; for example, 10 bytes with room for 4 chars
		// gives 10 >> 1 = 5 > 4, so the count becomes 8.
		if (endByteOffset >> 1> endCharOffset) {
			endByteOffset = endCharOffset << 1;
		}
		String s = ByteFormatter.decode(inBuf.byteBuffer, beginByteOffset, endByteOffset,charsetName);
		int length = s.length();
		// drop a trailing replacement char produced by an incomplete multi-byte sequence
		if (length > 1 && s.charAt(length - 1) == '?' && s.charAt(length - 2) != '?' && (inBuf.byteBuffer[beginByteOffset + endByteOffset -1] & 0x80 ) != 0) {
			// The last byte is left unconsumed, so bytes "ab" plus 0xC3 that decode to "ab?"
			// report 2 bytes and 2 chars.
			--endByteOffset;
			--length;
		}
		s.getChars(0, length, inBuf.charBuffer, beginCharOffset);
		// byteLength and charLength receive the start offsets, charOffset the bytes consumed and
		// state the chars produced.
		inBuf.byteLength = beginByteOffset;
		inBuf.charLength = beginCharOffset;
		inBuf.charOffset = endByteOffset;
		inBuf.state = length;
		for (int i = 0; i < length; i++) {
			char c = inBuf.charBuffer[beginCharOffset + i];
			if (c >= 0x20) { 
				// 0xFFFE, 0xFFFF and a surrogate half outside a pair are refused; a pair encodes a
				// character of 0x10000 to 0x10FFFF.
				if (strictXml && c > 0xd7ff && (c < 0xe000 || c > 0xfffd)
						&& !(Character.isHighSurrogate(c) && i + 1 < length && Character.isLowSurrogate(s.charAt(i + 1)))
						&& !(Character.isLowSurrogate(c) && i > 0 && Character.isHighSurrogate(s.charAt(i - 1)))) {
					throw SqlErrors.create( "err:XQST0090 Illegal XML character: 0x" + Integer.toHexString( c ) , 787202 );
				}
			}
			else {
	            switch( c )
	            {
	            // Tab, line feed and carriage return pass even in strict mode; other control chars
	            // throw only when strictXml and otherwise stay in charBuffer.
	            case 0x0a:
	            case 0x0d:
	            case 0x09:
    	            break;

    	        default:
    		        if (strictXml)
    		        {
    		        	throw SqlErrors.create( "err:XQST0090 Illegal XML character: 0x" + Integer.toHexString( c ), 787202 ) ;
    		        }
    		        break;
	            }
			}
		}
	}

	@Override
	public void decodeUntilTag(ParseBuffer inBuf, int beginByteOffset,
			int endByteOffset, int beginCharOffset, int endCharOffset) {
		if (endByteOffset >> 1> endCharOffset) {
			endByteOffset = endCharOffset << 1;
		}
		String s = ByteFormatter.decode(inBuf.byteBuffer, beginByteOffset, endByteOffset,charsetName);
		int length = s.length();
		if (length > 1 && s.charAt(length - 1) == '?' && s.charAt(length - 2) != '?' && (inBuf.byteBuffer[beginByteOffset + endByteOffset -1] & 0x80 ) != 0) {
			--endByteOffset;
			--length;
		}
		s.getChars(0, length, inBuf.charBuffer, beginCharOffset);
		// Unlike decodeChars, byteLength and charLength are left unchanged and no char is checked.
		inBuf.charOffset = endByteOffset;
		inBuf.state = length;
	}

}
