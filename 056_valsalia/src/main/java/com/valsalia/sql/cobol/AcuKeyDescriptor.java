/*
 * Decodes one key descriptor from a byte buffer starting at pos, using a layout chosen by version:
 * 3, 4, or any other value. Each layout reads a 4-byte root position, a flags byte, a segment
 * count, a duplicates bit and a key count, then one FieldLayout per segment. keyLength is then the
 * sum of the segment lengths.
 */
package com.valsalia.sql.cobol;

import java.sql.SQLException;

class AcuKeyDescriptor{
	AcuKeyDescriptor(int version, byte[] buf, int pos) throws SQLException {
		offset = pos;
		switch(version)
		{
		// Version 3 packs the header: the segment count is at pos+5, and segments start at pos+8
		// in 4-byte steps.
		case 3:
			rootPosition = com.valsalia.global.ByteUtil.getInt(buf, pos, 4);
			pos += 4;
			flags = buf[pos];
			pos++;
			int i = com.valsalia.global.ByteUtil.getInt(buf, pos, 1);
			pos++;
			allowDuplicates = ((buf[pos] & 0x1) != 0);
			pos++;
			keyCount = com.valsalia.global.ByteUtil.getInt(buf, pos, 1);
			pos++;
			fields = new FieldLayout[i];
			for(int j = 0; j < i; j++)
			{
				fields[j] = new FieldLayout(version,buf,pos);
				pos += 4;
			}

			break;

		// Version 4 skips 2 bytes after the root and 1 byte before the segments, so segments start
		// at pos+11 in 3-byte steps.
		case 4:
			rootPosition = com.valsalia.global.ByteUtil.getInt(buf, pos, 4);
			pos += 4;
			pos += 2;
			flags = buf[pos];
			pos++;
			i = com.valsalia.global.ByteUtil.getInt(buf, pos, 1);
			pos++;
			allowDuplicates = ((buf[pos] & 0x1) != 0);
			pos++;
			keyCount = com.valsalia.global.ByteUtil.getInt(buf, pos, 1);
			pos++;
			pos++;
			fields = new FieldLayout[i];
			for(int j = 0; j < i; j++)
			{
				fields[j] = new FieldLayout(version,buf,pos);
				pos += 3;
			}

			break;

		// In other versions segments start at pos+10 in 6-byte steps. Only this branch sets
		// hidden, from bit 0 of flags.
		default:
			rootPosition = com.valsalia.global.ByteUtil.getInt(buf, pos, 4);
			pos += 4;
			pos += 2;
			flags = buf[pos];
			hidden = ((flags & 0x1) != 0);
			pos++;
			int k = com.valsalia.global.ByteUtil.getInt(buf, pos, 1);
			pos++;
			allowDuplicates = ((buf[pos] & 0x1) != 0);
			pos++;
			keyCount = com.valsalia.global.ByteUtil.getInt(buf, pos, 1);
			pos++;
			fields = new FieldLayout[k];
			for(int m = 0; m < k; m++)
			{
				fields[m] = new FieldLayout(version,buf,pos);
				pos += 6;
			}

			break;
		}
		// For example, segments of lengths 4 and 6 give a keyLength of 10.
		for(int j = 0; j < fields.length; j++)
			keyLength += fields[j].length;
	}
	int rootPosition = 0;
	/** The key's length: its segments laid end to end. */
	int keyLength;
	byte flags;
	boolean hidden;
	FieldLayout[] fields;
	int keyCount;
	boolean allowDuplicates;
	int offset;
}
