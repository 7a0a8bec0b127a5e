/*
 * Reads and maintains the 512-byte header of a compound index tag, and opens the tags held in one
 * index file. openTags checks the file's flag byte. For a multi-tag file it builds a root CdxTag
 * whose IndexWriter yields each tag's root pointer and name, and it gives every tag node that root
 * as its parent. Block allocation and release (readValue, seek) climb the parent chain to the node
 * with no parent. That node keeps the free pointer and the next-free position in its header and
 * marks it dirty, and isValid writes dirty headers back along the chain.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.ByteCodec;
import com.valsalia.util.CharArrays;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectList;

import java.sql.SQLException;

/**An index tag or tag's block node. */
class CdxTag extends DbfIndexNode {
	/**
	 * Marks an empty free pointer. A stored free pointer of 0 is turned into this value when the
	 * root header is read.
	 */
	static final int NONE=-1;
	/**Length of Index Header */
	protected static final int HEADER_LENGTH=512;
	/**
	 * Sort flags taken from header byte 14. FLAG_HIGH marks the tag list of a multi-tag file, and
	 * for that kind of header no collation or expressions are read.
	 */
	private static final short FLAG_HIGH=128;
	private static final short FLAG_MID=64;
	private static final short FLAG_LOW=32;
	protected short sortFlag;
	protected short collation=0;

	protected static final int COLLATE_BINARY=0;
	protected static final int COLLATE_MACHINE=1;
	protected static final int COLLATE_PINYIN=2;

	protected static final int COLLATE_DUTCH=3;
	protected static final int COLLATE_GENERAL=4;
	protected static final int COLLATE_GERMAN=5;
	protected static final int COLLATE_ICELAND=6;
	protected static final int COLLATE_NORDAN=7;
	protected static final int COLLATE_SPANISH=8;
	protected static final int COLLATE_SWEFIN=9;
	protected static final int COLLATE_UNIQWT=10;
	protected static final int COLLATE_RUSSIAN=11;
	protected static final int COLLATE_CZECH=12;
    /**
     * Indexed by collation code. readCollation returns the position of the matching name, so this
     * order must stay in step with the COLLATE_ constants.
     */
    protected static final byte[][] COLLATE_NAMES={new byte[2],"MACHINE".getBytes(),"PINYIN".getBytes(),
        "DUTCH".getBytes(),"GENERAL".getBytes(),"GERMAN".getBytes(),"ICELAND".getBytes(),
        "NORDAN".getBytes(),"SPANISH".getBytes(),"SWEFIN".getBytes(),"UNIQWT".getBytes(),
        "RUSSIAN".getBytes(),"CZECH".getBytes()} ;
	
    /**
     * Compares the name stored at offset against each entry in turn and returns the index of the
     * first match. If nothing matches, a name whose second and third bytes are zero is taken as
     * MACHINE. Anything else throws, with the first seven bytes decoded for the message.
     */
    private static final short readCollation(byte collationBytes[],int offset,String charEncoding) throws SQLException {
    for(int i=0;i<COLLATE_NAMES.length;i++)   
        if (ArrayUtil.compareRange(collationBytes,offset,COLLATE_NAMES[i])==0)
           return (short)i;
           
     if (collationBytes[offset+1]==0 &&  collationBytes[offset+2]==0)
     	return COLLATE_MACHINE;
        throw SQLState.SQLException(
        "DBF driver doesn't know what's the meaning of collation sequence "+
        CharArrays.decodeBytes(collationBytes,offset,7,charEncoding)+". Please email support@vendor.example a dbf cdx sample file for support",
         786688);
	}
	
	protected int flags2=0;
	protected int keyType=0;	

	/**
	 * -9999 means not yet computed; the type is derived from cachedValue once and then reused.
	 */
	private int cachedCodePage=-9999;
	protected int getType() {
		if (cachedCodePage==-9999)
			cachedCodePage=ValueOps.getSqlType(cachedValue);
		return cachedCodePage;
	}
	
	private boolean dirty=false;
	/**
	 * Used on the root node only. freePointer is one released block ready for reuse, or NONE;
	 * nextFree is the file offset where a new block would be appended.
	 */
	private int freePointer=0,nextFree=0;
	/**
	 * Keeps header bytes 8..11 in step with nextFree, and marks the header for writing only when
	 * the value actually changes.
	 */
	protected synchronized void setNextFree(int newPointer) {
		if (nextFree!=newPointer) {
			nextFree=newPointer;
			ByteCodec.writeIntLE(nextFree,rawData,8,4);
			dirty=true;
		}
	}
	
	/**
	 * Allocates a 512-byte block and returns its file offset. The root hands out the recorded free
	 * block first and clears header bytes 4..7. Otherwise it hands out nextFree and advances it:
	 * nextFree 4096 returns 4096 and leaves 4608. Non-root nodes ask their parent.
	 */
	protected synchronized int readValue() throws SQLException {
		int pointer;
		if (parent==null) {
			pointer=freePointer;
			if (freePointer==NONE) {
				pointer=nextFree;
				setNextFree(this.nextFree+HEADER_LENGTH);
			} else {
				freePointer=NONE;
				ByteCodec.writeIntLE(freePointer,rawData,4,4);
				dirty=true;
			}
		} else
			pointer=parent.readValue();
		return pointer;
	}
	/**
	 * Releases the block at pos. If it is the last block handed out (pos equals nextFree minus
	 * 512), nextFree steps back by one block. Otherwise pos is recorded as the free block in
	 * header bytes 4..7. Non-root nodes pass the call to their parent.
	 */
	protected synchronized void seek(int pos) throws SQLException {
		if (parent==null) {
			if (freePointer != pos) {
				if (nextFree-HEADER_LENGTH == pos) {
					setNextFree(nextFree-HEADER_LENGTH);
				} else {
					freePointer=pos;
					ByteCodec.writeIntLE(freePointer, rawData, 4, 4);
					dirty = true;
				}
			}
		} else
			parent.seek(pos);
	}
	
	/**
	 * Lets the parents flush first, then writes this header back at the position in rowCount if it
	 * changed. Returns true if any header along the chain was written.
	 */
	protected synchronized boolean isValid() throws SQLException {
		boolean flag=false;
		if (parent!=null) 
			flag=parent.isValid();
		if (dirty) {
			getFile().writeFully(rowCount,rawData);
			dirty=false;
			flag=true;
		}
		return flag;
	}
	
	/**
	 * @param offset00
	 *            index of the current Node between parents' children
	 */
	protected CdxTag(DBFIndex dbfIndex,int hint,int offset,DbfIndexNode parent,  byte bytes[], int offset00,String charEncoding)
		throws SQLException {
		super(dbfIndex,hint,offset,parent,bytes,offset00);		
		rawData=new byte[HEADER_LENGTH];
		getFile().readFully(rowCount,rawData);
				
		// Little-endian header fields: 0..3, 4..7 free block, 8..11 next free, 12..13 length, 14
		// flag byte, 15 key type.
		columnCount=ByteCodec.readIntLE(rawData,0,4);		
		
		freePointer=ByteCodec.readIntLE(rawData,4,4);		
		nextFree=ByteCodec.readIntLE(rawData,8,4);
		length=ByteCodec.readIntLE(rawData, 12, 2);
				
		flags2=rawData[14];
		
		// Bit 4 of the flag byte wins over bit 1; with neither bit set the type is 0.
		if ((flags2&4)!=0) 
			sqlType=4;
		else if ((flags2&1)!=0)
			sqlType=1;
		else    
			sqlType=0;
			
		if ((flags2&128)!=0)
			sortFlag=FLAG_HIGH;
		else if ((flags2&64)!=0)
			sortFlag=FLAG_MID;
		else if ((flags2&32)!=0)
			sortFlag=FLAG_LOW;		
				
		// Only the root's pointers are normalised, because only the root allocates blocks. A
		// stored free pointer of 0 means no free block. A next-free of 0, or one more than one
		// block past the file end, falls back to the file length: a length of 4096 with a stored
		// 5000 gives 4096.
		if (parent==null) {
			if (freePointer==0)
				freePointer=NONE;
			int fileLength=(int)getFile().size();
			if (nextFree==0 || nextFree>fileLength+HEADER_LENGTH)
				nextFree=fileLength;
		}
		keyType=rawData[15];

		// Collation, one flag bit and the two expression lengths sit near the end of the header.
		// The expression text fills the next 512-byte block.
		if (sortFlag!=FLAG_HIGH) {
			this.collation=readCollation(rawData,494,charEncoding);

			flagged=(rawData[502]&1)!=0;

			int forExprLength=ByteCodec.readIntLE(rawData,506,2);
			int keyExprLength=ByteCodec.readIntLE(rawData,510,2);
			byte deeperBytes[]=new byte[512];
			getFile().readFully(rowCount+HEADER_LENGTH, deeperBytes);			     
			
			// Each stored length includes a trailing byte that is dropped. The key expression
			// comes first and the filter follows it: a key length of 5 decodes bytes 0..3, and the
			// filter starts at byte 5.
			if (keyExprLength>1) {
				sqlText=CharArrays.decodeBytes(deeperBytes,0,keyExprLength-1,charEncoding);
				if (forExprLength>1)
					label=CharArrays.decodeBytes(deeperBytes,keyExprLength,forExprLength-1,charEncoding);				
			}
			parseIndexExpressions(charEncoding,true);
		}
	}
	
	protected static DbfIndexNode[] openTags(DBFIndex dbfIndex,int hint,String charEncoding) throws SQLException  {		
		byte sortFlag = dbfIndex.indexHandles[hint].readByteAt(14L);
		DbfIndexNode nodes[] = null;
		if ((sortFlag & 128) != 0) { // there is an array of roots for the multiple tags
			IndexWriter writer1 = new IndexWriter(new CdxTag(dbfIndex,hint,0, null, null, 0, charEncoding));

			// The root's writer gives each tag's root pointer, and readAllRecords gives the tag
			// names in the same order.
			IntList rootPointers = writer1
					.serialize();

			if (rootPointers != null && rootPointers.capacity() > 0) {
				nodes = new DbfIndexNode[rootPointers.capacity()];
				ObjectList rootList=writer1.readAllRecords();
				for (int i = 0; i < nodes.length; i++) {
					byte selByte[]=(byte[])rootList.get(i);
					// Tag names are cut at the first zero byte.
					byte newBytes[]=ByteCodec.bytesUntil(selByte,0,selByte.length,(byte)0); 
					
					// Each tag's parent is the root header, so its block allocation goes through
					// the root.
					nodes[i] = new CdxTag(dbfIndex,hint, rootPointers.get(i),(CdxTag) writer1.table, newBytes,
							i + 1, charEncoding);
					
					nodes[i].linkedField=new IndexWriter((CdxTag)nodes[i]);
				}

				return nodes;
			}
		}

		// Reached for files without the multi-tag bit, and when the tag list comes back null or
		// empty.
		nodes = new DbfIndexNode[1];
		
		if ((sortFlag & 64) != 0 || (sortFlag & 32) != 0) {
			nodes[0] = new CdxTag(dbfIndex,hint, 0, null, null, 1, charEncoding);
			nodes[0].linkedField=new IndexWriter((CdxTag)nodes[0]);
		} else {
			// Files with none of the three sort bits get a block header driven by an IndexNode.
			nodes[0] = new DBFBlockHeader(dbfIndex,hint, 0, null, null, 1, charEncoding);
			nodes[0].linkedField=new IndexNode((DBFBlockHeader)nodes[0]);
		}

		return nodes;
	}
	
}
