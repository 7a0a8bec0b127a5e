/*
 * Decodes single-byte ASCII input from a ScratchBuffer's bytes into its chars, one char per byte
 * with the top bit dropped. fillBlock converts a whole span and, when strict, rejects control
 * characters other than tab, LF and CR. drawBlock copies up to and including the first '>', or up
 * to the first other control character.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

public final class AsciiDecoder implements BlockTransfer
{

	private boolean strict;

	public AsciiDecoder(boolean strict)
	{
		this.strict = strict;
	}

	public int getRowCount()
	{
		return 1;
	}

	public int getColumnCount()
	{
		return 1;
	}

	public void fillBlock(ScratchBuffer w, int byteOffset, int byteLen, int charStart,
			int charLen) throws SQLException
	{
		int posI = 0; // pos for counting input bytes
		int posO = 0; // pos for counting output chars
		while (posI < byteLen && posO < charLen)
		{
			// Masking keeps only the low 7 bits, so byte 0xC1 becomes 0x41, 'A'.
			char v = (char) (w.bytes[byteOffset + posI] & 0x7f);
			if (v >= 0x20)
			{
				w.chars[charStart + posO++] = v;
				posI++;
				continue;
			}
			//
			// 解析控制符
			//
			switch (v)
			{
			case 0x09: // '\t'
			case 0x0A: // '\n'
			case 0x0D: // '\r'
				break;
			default:
				if (strict)
				{
					String msg = "err:XQST0090 Illegal XML character: 0x"
							+ Integer.toHexString(v);
					throw SqlErrors.createSqlException(msg, 787202);
				}
			}
			// Reached for tab, LF and CR, and in non-strict mode for every other control
			// character, which is copied unchanged.
			w.chars[charStart + posO++] = v;
			posI++;
		}
		w.byteStart = byteOffset;
		w.charStart = charStart;
		// The end fields receive counts relative to the offsets, not absolute indexes.
		w.byteEnd = posI;
		w.charEnd = posO;
	}
	
	public void drawBlock(ScratchBuffer w, int byteOffset, int byteLen, int charOffset,
			int charLen)
	{
		int posI = 0; // pos for counting input bytes
		int posO = 0; // pos for counting output chars
		while (posI < byteLen && posO < charLen)
		{
			char v = (char) (w.bytes[byteOffset + posI] & 0x7f);
			if (v >= 0x20)
			{
				w.chars[charOffset + posO++] = v;
				posI++;
				if (v == '>')
				{
					break;
				}
				continue;
			}
			//
			// parse skipped characters
			//
			switch (v)
			{
			case 0x09: // '\t'
			case 0x0A: // '\n'
			case 0x0D: // '\r'
				w.chars[charOffset + posO++] = v;
				posI++;
				break;
			default:
				// Any other control byte ends the block before it, leaving that byte unconsumed.
				w.byteEnd = posI;
				w.charEnd = posO;
				return;
			}
		}
		w.byteEnd = posI;
		w.charEnd = posO;
	}
}
