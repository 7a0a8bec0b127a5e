/*
 * Decodes byte chunks into chars through the JDK String constructor with a named charset. Both
 * decode methods cap the byte count at twice the char room and give back a trailing byte that
 * decoded to a lone replacement char. They copy the chars out and report bytes consumed in
 * counts[0] and chars produced in counts[1]. decodeStrict then rejects characters outside the XML
 * character range with code err:XQST0090.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

import java.io.UnsupportedEncodingException;

public final class EncodingDecoder implements ByteDecoder{
	private String encoding;
	
	public int getMinUnitSize() {
		return 1;
	}

	/**
	 * Because this maximum differs from the minimum, XmlEncodingReader keeps its byte-to-char
	 * block maps for this decoder.
	 */
	public int getMaxUnitSize() {
		return 2;
	}
	
	protected EncodingDecoder(final String encoding) {
		this.encoding = encoding;
	}

	/**
	 * A null or unsupported charset name falls back to the platform default charset.
	 */
	private String decode(final byte[] bytes,final int offset,final int length) {
		String str = null;
		if (encoding!=null) {
			try {
				str = new String(bytes,offset,length,encoding);
			}
			catch (UnsupportedEncodingException e) {}
		}
		if (str == null) {str = new String(bytes,offset,length);}
		return str;
	}
	
	public void decodeStrict(final byte[] bytes,final int boffset,int blen,
			final char[] chars,final int coffset,final int clen,final int[] counts) throws SchemaException {		

		// Never decodes more than twice clen bytes: blen 300 with clen 100 becomes 200.
		if ((blen>>1) > clen) {
			blen = clen<<1;
		}
		String str = decode(bytes,boffset,blen);

		int charLen = str.length();
		//drop a trailing replacement char caused by an incomplete multi-byte sequence
		if (str.charAt(charLen-1)=='\uFFFD' && charLen>1 && str.charAt(charLen-2)!='\uFFFD' && (bytes[boffset+blen-1]&0x80)!=0) {
			// The dropped byte is left out of counts[0]. XmlEncodingReader advances its source
			// offset by counts[0], so it reads that byte again at the start of its next chunk.
			blen--;
			charLen--;
		}
		str.getChars(0,charLen,chars,coffset);
		
		counts[0] = blen;
		counts[1] = charLen;

		int index = coffset;
    	for (int i=0; i<charLen; i++,index++) {
 	   		char c = chars[index];
 	   		// Tab, line feed and carriage return are the only control characters allowed below
 	   		// 0x20.
 	   		if (c<32) {
 	   			switch (c) {
 	   				case 0x9:
 	   				case 0xA:
 	   				case 0xD:
 	   					break;
 	   				default: 
 	   					throw new SchemaException(2,
 	 							"err:XQST0090",
 	 							"Illegal XML character: 0x"+Integer.toHexString(c));
 	   			}
 	   		}
 	   		else if (c>0xD7FF) {
 	   			// Above 0xD7FF, surrogate chars and 0xE000..0xFFFD pass.
 	   			if (c>0xFFFD && (c<0x10000 || c>0x10FFFF)) {
 					// A char never exceeds 0xFFFF, so only 0xFFFE and 0xFFFF reach this throw.
 					throw new SchemaException(2,
 							"err:XQST0090",
 							"Illegal XML character: 0x"+Integer.toHexString(c));
 	   			}
 	   		}
    	}
	}
	
	/**
	 * Same as decodeStrict, but without the XML character check, so bad characters never throw.
	 */
	public void decodeUntilTag(final byte[] bytes,final int boffset,int blen,
			final char[] chars,final int coffset,final int clen,final int[] counts) {	

		if ((blen>>1) > clen) {
			blen = clen<<1;
		}
		String str = decode(bytes,boffset,blen);

		int charLen = str.length();
		//drop a trailing replacement char caused by an incomplete multi-byte sequence
		if (str.charAt(charLen-1)=='\uFFFD' && charLen>1 && str.charAt(charLen-2)!='\uFFFD' && (bytes[boffset+blen-1]&0x80)!=0) {
			blen--;
			charLen--;
		}
		str.getChars(0,charLen,chars,coffset);
		
		counts[0] = blen;
		counts[1] = charLen;
	}
}
