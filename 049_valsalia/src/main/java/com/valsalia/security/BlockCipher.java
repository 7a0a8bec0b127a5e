/*
 * Defines a block cipher over 8-byte blocks whose subclasses supply raw encrypt and decrypt;
 * encryptPadded and decryptPadded wrap them with a pad recorded in one trailing byte, and
 * getInstance builds a concrete cipher from a mode.
 */
package com.valsalia.security;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/*
 * Block Cipher
 */

public abstract class BlockCipher {
	public abstract void encrypt(byte[] input,int offset,int size,byte[] result,int roffset);
	public abstract void decrypt(byte[] input,int offset,int size,byte[] result,int roffset);

	public byte[] encryptPadded(byte[] input,int offset,int size) throws SQLException {
		if(input==null||size<=0){
			return null;
		}
		// Bytes needed to fill the last block: size 13 gives 13%8=5, so spare_len=3 and a 17-byte
		// result whose last byte is 3.
		byte spare_len = (byte) (size%getBlockSize()==0?0:(getBlockSize()-size%getBlockSize()));
		// when padded, one extra trailing byte stores the pad length
		byte[] result = new byte[size+spare_len+(spare_len>0?1:0)];
		if(spare_len>0){
			result[result.length-1] = spare_len;
		}
		byte[] input2 = input;
		if(spare_len>0){
			input2 = new byte[size+spare_len];
			System.arraycopy(input,offset,input2,0,size);
			// Pad bytes are 0 after an odd last data byte and -1 otherwise; offset resets to 0
			// because input2 holds the data from its start.
			int fill = (size>0&&(input[offset+size-1]&1)==1)?0:-1;
			for(int i=size;i<input2.length;i++){
				input2[i] = (byte) fill;
			}
			offset = 0;
			size += spare_len;
		}
		encrypt(input2,offset,size,result,0);
		return result;
	}

	public byte[] decryptPadded(byte[] input,int offset,int size) throws SQLException {
		if(input==null||size<=0){
			return null;
		}
		int padded_len = 0;
		// Length is a block multiple or one more; the extra byte is the pad count, so 17 bytes
		// decrypt as 16 and then lose 3. Other remainders are rejected.
		if(size%getBlockSize()==0){
			padded_len = 0;
		}else if(size%getBlockSize()==1){
			padded_len = input[offset+size-1];
			size--;
		}else{
			throw SQLState.SQLException("An unexpected encrypt data block size: "+size,139264);
		}

		byte[] result = new byte[size];
		decrypt(input,offset,size,result,0);
		if(padded_len>0){
			result = ArrayUtil.subArray(result,0,result.length-padded_len);
		}
		return result;
	}

	public int getBlockSize(){
		return 8;
	}
	public static final BlockCipher getInstance(String passwd,String cryptmodel) throws SQLException{
		return getInstance(ByteConverter.encode(passwd,"ISO8859_1"),
				SQLState.getCryptMethod(cryptmodel));
	}

	/**
	 * Mode 1 keys DES with the whole key, mode 2 builds triple DES from the whole key and its
	 * first half, mode 3 uses KeyedCipher; any other mode returns null.
	 */
	public static final BlockCipher getInstance(byte[] key,int mode) {
		if(key==null){
			key = ProtocolConstants.EMPTY_BYTES;
		}
		BlockCipher cipher = null;
		switch(mode){
		case 1:
			cipher = new DES(new KeyParams(key,0,key.length,false));
			break;
		case 2:{
			KeyParams kp1 = new KeyParams(key,0,key.length,false);
			KeyParams kp2 = new KeyParams(key,0,key.length/2,false);
			cipher = new TripleDesCipher(kp1,kp2);
			break;
		}
		case 3:{
			cipher = new KeyedCipher(key);
			break;
		}
		}
		return cipher;
	}
}
