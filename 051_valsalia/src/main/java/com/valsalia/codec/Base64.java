/*
 * Converts bytes to and from standard Base64 text with the alphabet A–Z, a–z, 0–9, '+', '/', where
 * '=' at index 64 is the padding. encodeToString and decodeToBytes only convert between String and
 * bytes in the platform default charset and pass the work to encode and decode. Null input gives
 * null, and decode also gives null for malformed text instead of throwing.
 */
package com.valsalia.codec;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Base64
{
	private Base64()
	{}

	public static String encodeToString(byte[] data)
	{
		if(data == null)
			return null;

		return new String(encode(data));
	}

	public static byte[] encode(byte[] data)
	{
		if(data == null)
			return null;

		final String alphabet    = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Each pass turns one group of up to three input bytes into four characters, so n bytes
		// give 4 × ceil(n/3) characters and empty input gives an empty array.
		for(int i = 0; i < (data.length + 2) / 3; i++)
		{
			short[] input = new short[3];
			short[] output = new short[4];

			for(int j = 0; j < 3; j++)
			{
				// Bytes are masked to 0..255 and positions past the end are marked -1, which the
				// branches below turn into index 64, the '=' padding.
				if (i * 3 + j < data.length)
					input[j] = (short)(data[i * 3 + j] & 0xff);
				else
					input[j] = -1;
			}

			// Worked case: the single byte 77 gives input [77,-1,-1], so output[0] is 77>>2 = 19
			// ('T') and output[1] is (77&3)<<4 = 16 ('Q'). Both missing bytes make the last two
			// characters '=', so the result is "TQ==".
			output[0] = (short) (input[0] >> 2);

			if (input[1] == -1)
				output[1] = (short) ((input[0] & 0x3) << 4);
			else
				output[1] = (short) (((input[0] & 0x3) << 4) + (input[1] >> 4));

			if (input[1] == -1)
				output[3] = output[2] = 64;
			else
			{
				if (input[2] == -1)
				{
					output[2] = (short) ((input[1] & 0xf) << 2);
					output[3] = 64;
				}
				else
				{
					output[2] = (short) (((input[1] & 0xf) << 2) + (input[2] >> 6));
					output[3] = (short) (input[2] & 0x3f);
				}
			}

			for(int j = 0; j < 4; j++)
				out.write(alphabet.charAt(output[j]));
		}
		return out.toByteArray();
	}

	public static byte[] decodeToBytes(String s)
	{
		if(s == null)
			return null;

		return decode(s.getBytes());
	}

	public static byte[] decode(byte[] data)
	{
		if(data == null)
			return null;

		final String alphabet    = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		for(int i = 0; i < data.length; i++)
		{
			if(!Character.isWhitespace((char) data[i]))
				stream.write(data[i]);
		}

		byte[] cleaned = stream.toByteArray();
		// Whitespace is dropped first so wrapped text still decodes. What is left must be whole
		// groups of four characters, otherwise the result is null.
		if(cleaned.length % 4 != 0)
			return null;

		stream.reset();
		// The same byte stream is reset and reused as the output sink.
		DataOutputStream dataOut = new DataOutputStream(stream);

		for(int i = 0; i < (cleaned.length + 3) / 4; i++)
		{
			short[] quad = new short[4];
			short[] triple = new short[3];

			for(int j = 0; j < 4; j++)
			{
				// Any character outside the alphabet makes the whole decode return null.
				quad[j] = (short) alphabet.indexOf(cleaned[i * 4 + j]);
				if(quad[j] < 0)
					return null;
			}

			// In triple, -1 marks a byte that padding removes; the write loop skips those entries.
			triple[0] = (short) ((quad[0] << 2) + (quad[1] >> 4));

			// quad[2] is 64, quad[3] is meaningless
			if(quad[2] == 64)
			{
				triple[1] = -1;
				triple[2] = -1;

				// With "xx==" only one byte is produced, and the low four bits of the second
				// character must be zero. For example, "TQ==" gives quad [19,16,64,64] and the
				// byte (19<<2)+(16>>4) = 77, and 16&0xf = 0 passes the check.
				if ((quad[1] & 0xf) != 0)
					return null;
			}
			// quad[3] is 64
			else if(quad[3] == 64)
			{
				triple[1] = (short) (((quad[1] << 4) + (quad[2] >> 2)) & 0xff);
				triple[2] = -1;

				// With a single '=' two bytes are produced, and the low two bits of the third
				// character must be zero because they carry no data.
				if((quad[2] & 3) != 0)
					return null;
			}
			else
			{
				triple[1] = (short) (((quad[1] << 4) + (quad[2] >> 2)) & 0xff);
				triple[2] = (short) (((quad[2] << 6) + quad[3]) & 0xff);
			}

			try
			{
				for (int j = 0; j < 3; j++)
				{
					// Only non-negative entries are written, and writeByte keeps the low eight
					// bits of each value.
					if(triple[j] >= 0)
						dataOut.writeByte(triple[j]);
				}
			}
			catch(IOException e)
			{ }
		}

		return stream.toByteArray();
	}
}
