/*
 * Loads one block of an index chain through the page cache and decodes the IndexDefinition entries
 * in it. nextOffset links to the following block.
 */
package com.valsalia.sql.cobol;

import java.sql.SQLException;

class DataChain{
	DataChain(FreeSpaceManager fsm,com.valsalia.concurrent.PageCache pc,long offset)throws SQLException{
		position = offset;
		data = new byte[fsm.blockSize];
		pc.read(position,data);
		int i = 0;
		// In wide files the first 2 bytes hold the block's real length, so the block is reread at
		// that size and the header follows them.
		if(fsm.wide){
			int len = CobolFile.readBlockLength(data,i);
			i+=2;
			data = new byte[len];
			pc.read(position,data);

		}
		// The top bit is masked off; entries are parsed from here up to that end offset.
		int endofchain = com.valsalia.global.ByteUtil.getInt(data, i, 2) & 0x7FFF;
		i += 2;
		nextOffset = com.valsalia.global.ByteUtil.getLong(data, i, fsm.pointerSize);
		i += fsm.pointerSize;
		com.valsalia.global.ParseList parselist = new com.valsalia.global.ParseList();
		while(i < endofchain){
			IndexDefinition i2 = new IndexDefinition(fsm, data, i);
			parselist.add(i2);
			i += i2.length;
		}
		entries = new IndexDefinition[parselist.size()];
		parselist.toArray(entries);
	}
	byte[] data;
	long position;
	long nextOffset;
	IndexDefinition[] entries;
}
