package com.valsalia.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Each group of 3 bytes gives 4 characters and the count rounds up, so 4 input bytes give 2 groups
 * and 8 characters.
 */
public class Base64 {
	// 64 digits followed by the padding character
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	
	private Base64(){
	}
	
	public static String encode(byte[] t){
		if (t == null)return null;
		//
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		for (int i = 0; i < (t.length + 2) / 3; i++) {
			short[] tmp1 = new short[3];
			short[] tmp2 = new short[4];
			for (int j = 0; j < 3; j++) {
				if (i * 3 + j < t.length) {
					tmp1[j] = (short) (t[i * 3 + j] & 0xff);
				} else {
					// -1 marks a position past the end, so the branches below emit padding for a
					// short last group.
					tmp1[j] = -1;
				}
			}

			tmp2[0] = (short) (tmp1[0] >> 2);

			if (tmp1[1] == -1) {
				tmp2[1] = (short) ((tmp1[0] & 0x03) << 4);
			} else {
				tmp2[1] = (short) (((tmp1[0] & 0x03) << 4) + (tmp1[1] >> 4));
			}

			if (tmp1[1] == -1) {
				tmp2[3] = tmp2[2] = 64;//==
			} else if (tmp1[2] == -1) {
				tmp2[2] = (short)((tmp1[1] & 0xf) << 2);
				tmp2[3] = 64;//=
			} else {
				tmp2[2] = (short)(((tmp1[1] & 0xf) << 2) + (tmp1[2] >> 6));
				tmp2[3] = (short)(tmp1[2] & 0x3f);
			}

			for (int j = 0; j < 4; j++) {
				bs.write(ALPHABET.charAt(tmp2[j]));
			}
		}
		return new String(bs.toByteArray());
	}
	
	public static String encodeWrapped(byte[] t, int lineLength, String indent,
			boolean ends){
		String b64=encode(t);
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<b64.length();i+=lineLength){
			sb.append(indent);
			// The last chunk gets no trailing newline; ends appends " )" only after it.
			if(i+lineLength>=b64.length()){
				sb.append(b64.substring (i));
				if(ends)sb.append(" )");
			}else{
				sb.append(b64.substring (i,i+lineLength));
				sb.append("\n");
			}
		}
		return sb.toString ();
	}
	
	public static byte[] decode (String t){
		if(t==null)return null;
		ByteArrayOutputStream bo=new ByteArrayOutputStream ();
		byte []b= t.getBytes ();
		//Skip space
		for(int i=0;i<b.length;i++){
			if(!Character.isWhitespace ((char)b[i]))
				bo.write (b[i]);
		}
		b=bo.toByteArray ();
		// Whitespace is stripped first, so only the remaining length must be a multiple of 4; any
		// other length yields null.
		if ((b.length % 4) != 0){
			return null;//should be % 4 == 0
		}
		//Reuse
		bo.reset ();
		DataOutputStream ods=new DataOutputStream (bo);
		for (int i = 0; i < (b.length + 3) / 4; i++) {
			short[] tmp1 = new short[4];
			short[] tmp2 = new short[3];
			for (int j = 0; j < 4; j++) {
				tmp1[j] = (short) ALPHABET.indexOf(b[i*4+j]);
			}
			tmp2[0] = (short)((tmp1[0] << 2) + (tmp1[1] >> 4));
			if(tmp1[2] == 64) {
				// ==
				tmp2[2] = tmp2[1] = -1;
				// A padded group whose leftover bits are not zero is rejected with null rather
				// than decoded.
				if((tmp1[1] & 0xf)!=0)return null;
			} else if(tmp1[3] == 64) {
				tmp2[1] = (short)((((tmp1[1] << 4) & 255) + (tmp1[2] >> 2)) & 0xff);
				tmp2[2] = -1;
				if((tmp1[2] & 0x03)!=0)return null;
			} else {
				tmp2[1] = (short)((((tmp1[1] << 4) & 255) + (tmp1[2] >> 2)) & 0xff);
				tmp2[2] = (short)((((tmp1[2] << 6) & 255) + tmp1[3]) & 0xff);
			}
			try {
				for (int i1 = 0; i1 < 3; i1++) {
					if(tmp2[i1]>=0)ods.writeByte (tmp2[i1]);
				}
			} catch (IOException ex) {
			}
		}
		return bo.toByteArray ();
	}
}
