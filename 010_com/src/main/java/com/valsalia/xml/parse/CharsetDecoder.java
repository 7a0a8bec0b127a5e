/*
 * Decodes single-byte input into chars by looking each unsigned byte value up in the table that
 * StringCodec returns for the given code, so each byte yields exactly one char and both
 * bytes-per-char bounds are 1. decode rejects mapped control characters other than tab, CR and LF
 * with an XQueryException, while decodeToTagEnd stops before such a character and also stops right
 * after a '>'. Both stop when either len bytes are read or maxLen chars are written, and report
 * bytes read in result[0] and chars written in result[1].
 */
package com.valsalia.xml.parse;

import com.dorlafen.global.StringCodec;
import com.valsalia.xml.XQueryException;

/**
 * 字符集解码器，把单字节字符串解码为Unicode字符串
 */
public final class CharsetDecoder implements Decoder{
    private char[] charTable;
    private byte[] byteTable;

    @Override
    public int maxBytesPerChar()
    {
        return 1;
    }
    
    @Override
    public int minBytesPerChar()
    {
    	return 1;
    }

    public CharsetDecoder(int code){
        charTable=StringCodec.charTable(code);
        byteTable=StringCodec.byteTable(code);
    }

    /**
     * 解码字节，result[0]为已读取的字节数，result[1]为写入的字符数
     */
    @Override
    public void decode(byte[] bytes, int off, int len,char[] chars,int offset,int maxLen,int[] result)throws XQueryException{
        int count=0;
        int i=0;
        while(i<len && count<maxLen){
            // The mask turns the signed byte into 0–255, so a byte such as 0x80 indexes entry 128
            // rather than a negative index.
            int b=bytes[off+i]&0xff;
            char x=charTable[b];
            if(x>=' '){
                chars[offset+count++]=x;
            }
            else{
                switch(x){
                case '\t':
                case '\r':
                case '\n':
                    chars[offset+count++]=x;
                    break;
                default:
                    // For example, a byte mapping to char 0x01 throws with the message "Illegal
                    // XML character: 0x1", and result is left unchanged.
                    throw new XQueryException(2,"",
                                              "Illegal XML character: 0x"+Integer.toHexString(x));
                }
            }
            i++;
        }
        result[0]=i;
        result[1]=count;
    }

    /**
     * 解码字节直到遇到'>'或非法字符为止
     */
    @Override
    public void decodeToTagEnd(byte[] bytes, int off, int len,char[] chars,int offset,int maxLen,int[] result){
        int i=0;
        int count=0;
        while(i<len&&count<maxLen){
            int b=bytes[off+i]&0xff;
            char x=charTable[b];
            if(x>=' '){
                chars[offset+count++]=x;
            }
            else{
                switch(x){
                case '\t':
                case '\r':
                case '\n':
                    chars[offset+count++]=x;
                    break;
                default:
                    // The offending byte is not counted, so result[0] is the index of that byte
                    // and the caller can see where scanning stopped.
                    result[0]=i;
                    result[1]=count;
                    return;
                }
            }
            i++;
            // The '>' has already been written and counted, so for input "ab>c" the result is
            // {3,3}.
            if(x=='>')
                break;
        }
        result[0]=i;
        result[1]=count;
    }
}
