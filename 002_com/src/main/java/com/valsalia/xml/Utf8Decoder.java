package com.valsalia.xml;

import java.io.UnsupportedEncodingException;

public final class Utf8Decoder implements CharsetCodec{

  private String charset;

  public int getMaxCharLength(){
	return 1;
  }

  public int getMaxByteLength(){
	return 2;
  }

  protected Utf8Decoder(String charset){
	this.charset = charset;
  }

  /**
   * Uses the platform default charset when charset is null or unsupported.
   */
  private String decodeBytes(byte[] bytes, int start, int length){
	if(charset != null){
  	  try{
		return new String(bytes, start, length, charset);
      }catch(UnsupportedEncodingException ueex){
        // fall back to the platform charset below
      }
	}
	return new String(bytes, start, length);
  }

  /**
   * Decodes bytes into chars and rejects characters that are illegal in XML.
   * @param bytes Bytes
   * @param start Offset to start from
   * @param length Length of bytes
   * @param target Char array to store into
   * @param pos Index to store
   * @param targetLen Maximum char length
   * @param result Indexes[work, encoded], work means how many bytes were consumed
   */
  public void encode(byte[] bytes, int start, int length, char[] target, int pos, int targetLen, int[] result) throws XmlException {
	// Longer input is cut to targetLen bytes, since a byte gives at most one char; for example,
	// targetLen 100 with length 300 gives 100.
	if(length > targetLen){
	  length = targetLen;
	}
  	String st = decodeBytes(bytes, start, length);
    int len = st.length();
    // length must be positive, since the last char is read before any check. A lone trailing
    // U+FFFD (the decoder's replacement) decoded from a byte with its high bit set is treated as a
    // sequence cut off at the chunk end. It is dropped, and all bytes of that sequence (up to three
    // of a four-byte one) are left unconsumed: length drops to where the kept chars end.
    if((st.charAt(len-1) == '\uFFFD')&&(len>1)&&(st.charAt(len-2) != '\uFFFD')&&((bytes[start+length-1]&0x80) != 0)){
  	  len--;
      length = keptLength(bytes, start, length, st.substring(0, len));
  	}
    st.getChars(0, len, target, pos);
	// result is set before the character check, so after an exception, target and result already
	// hold the decoded chars.
	result[0] = length;//work
	result[1] = len;//encoded

    // Allowed characters are tab, LF, CR and 0x20..0xFFFD, surrogates included (a character above
    // 0xFFFF is a pair of them). Anything else throws XQST0090.
    for(int i=0;i<len;i++){
      char ch = target[pos+i];
      if(ch>=0x20){
        if((ch<=0xFFFD)||((ch>=0x10000)&&(ch<=0x10FFFF))){
          continue;
        }
      }else{//0x00~0x1F
    	switch(ch)
  	  	{
  	  	  case 0x09://HT
  	  	  case 0x0A://LF
  	  	  case 0x0D://CR
  	        continue;
  	    }
      }
	  throw new XmlException(2, "err:XQST0090", "Illegal XML character: 0x"+Integer.toHexString(ch));
    }
  }

  /**
   * Same as encode, but without the XML character check.
   */
  public void decode(byte[] bytes, int start, int length, char[] target, int pos, int targetLen, int[] result){
	if(length > targetLen){
	  length = targetLen;
	}
  	String st = decodeBytes(bytes, start, length);
    int len = st.length();
    if((st.charAt(len-1) == '\uFFFD')&&(len>1)&&(st.charAt(len-2) != '\uFFFD')&&((bytes[start+length-1]&0x80) != 0)){
  	  len--;
      length = keptLength(bytes, start, length, st.substring(0, len));
  	}
    st.getChars(0, len, target, pos);
	result[0] = length;//work
	result[1] = len;//encoded
  }

  /**
   * The byte count, less than length, whose decoding is kept: the bytes after it are the cut
   * sequence.
   */
  private int keptLength(byte[] bytes, int start, int length, String kept){
    do{
      length--;
    }while((length > 0)&&!decodeBytes(bytes, start, length).equals(kept));
    return length;
  }

}
