/*
 * Password record 0x13 whose value is a 16-bit hash of the password bytes in the given encoding. A
 * null password hashes to 0.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteEncoder;
import com.valsalia.global.SerialBuffer;

/**
 * Password record: 0x13
 */
class PasswordRecord extends ShortRecord
{
	protected PasswordRecord(int rt, SerialBuffer buf)
	{
		super(rt, buf);
	}

	protected PasswordRecord(String password,String encoding)
	{
		super(0x13, computeHash(password,encoding));
	}

	private static short computeHash(String password,String encoding)
	{
		short hash = 0;
		if (password != null)
		{
			byte[] data = ByteEncoder.encode(password, encoding);
			// Each byte is rotated left within 15 bits by its 1-based position and XORed in. The
			// length and 0xCE4B are then XORed in.
			for (int i = 0; i < data.length; i++)
				hash ^= rotateBits(data[i] & 0xFF, i + 1);
			hash = (short) (hash ^ data.length);
			hash = (short) (hash ^ 0xCE4B);
		}
		return hash;
	}

	private static int rotateBits(int n, int count)
	{
		int buff = n & 0x7fff;
		while (count > 0)
		{
			// Bit 14 wraps round to bit 0, so 0x4001 becomes 0x0003 after one step.
			if ((buff & 0x4000) != 0)
				buff = ((buff << 1) & 0x7fff) + 1;
			else
				buff = (buff << 1) & 0x7fff;
			count--;
		}
		return buff;
	}

}
