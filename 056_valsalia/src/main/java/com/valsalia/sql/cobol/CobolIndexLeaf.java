/*
 * Reads one RM/COBOL index node, a page of the index record length loaded through the page cache,
 * checks its header tag and walks its variable-length entries. Each entry holds a 4-byte record
 * number, a sub-key byte when keyMode is 0, four more bytes when the key allows duplicates, and
 * then a key offset byte, a key length byte and the key bytes. With keyMode 0, entries point at
 * data rows through rmIndexInfo.locateRow. With any other keyMode, the record number names a child
 * node, which RmCobolIndex.childNode supplies, and the methods recurse into it. Every read from
 * the page goes through checkRange, which throws SQLException on an out-of-range position.
 */
package com.valsalia.sql.cobol;

import com.valsalia.base.RecordWriter;
import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.Sink;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.Filter;
import com.valsalia.sql.KeyCompare;
import com.valsalia.sql.WholeKeyCondition;
import com.valsalia.sql.SortContext;

import java.sql.SQLException;

class CobolIndexLeaf extends BasePage {
	/**
	 * Offset where entries stop, read from the header and checked to lie within the buffer.
	 */
	int entryEnd;
	/**
	 * Zero marks a node whose entries carry a sub-key and point at rows; any other value makes the
	 * record numbers child node numbers.
	 */
	short keyMode;

	CobolIndexLeaf(
			final AbstractIndex index, final CobolIndexLeaf parent,
			final long position, final PageCache indexLock)
			throws SQLException {

		super(index, parent, position);

		// The node size equals the index file's record length, so the buffer covers exactly one
		// node at pageOffset.
		buffer = new byte[((RmCobolIndex) index).rmIndexInfo.recordLength];
		indexLock.read(pageOffset, buffer);

		parseTag();
	}

	private void parseTag() throws SQLException {
		// The header needs at least 10 bytes, with byte 1 equal to 5; entries start right after it
		// at offset 10.
		if (buffer.length < 10 || buffer[1] != 5) {
			throw ErrorFactory
					.create("An invalid RMCobol tag information in index node",
							147456);
		}

		entryEnd = ByteUtil.readInt(buffer, 6, 2);
		keyMode = ByteUtil.readShort(buffer, 9, 1);

		if (entryEnd < 0 || entryEnd > buffer.length) {
			throw ErrorFactory
					.create("An invalid RMCobol tag information in index node",
							147456);
		}
	}

	private static void checkRange(final int offset, final int length, final int limit)
			throws SQLException {
		// Written as offset > limit - length so that offset + length cannot overflow; with a limit
		// of 512 and a length of 4, offsets up to 508 pass.
		if (offset < 0 || length < 0 || offset > limit - length) {
			throw ErrorFactory
					.create("An invalid RMCobol entry in index node",
							147456);
		}
	}

	private int entryByte(final int pos) throws SQLException {
		checkRange(pos, 1, buffer.length);
		return buffer[pos] & 0xff;
	}


	protected final void fillColumn(Sink sink)throws SQLException{
		final RmCobolIndex sessionIndex = (RmCobolIndex) this.index;

		// each entry ends with a key offset byte, a key length byte and the key bytes
		for(int i=10;i<entryEnd;i++, i += entryByte(i) + 1){
			// The loop update steps over the key offset byte, reads the length byte and jumps past
			// it and the key; at i=20 with a key length of 6, i becomes 21 and then 28.
			checkRange(i,4,buffer.length);
			final int recordNumber=ByteUtil.readInt(buffer,i,4);
			i+=4;
			if(keyMode==0){
				checkRange(i,1,buffer.length);
				final int subKey=buffer[i]&255;
				sink.add(sessionIndex.rmIndexInfo.locateRow(sessionIndex.getCurrentIndex(),recordNumber,subKey));
				i++;
			}else{
				// In an inner node the whole child subtree is added, with no key test.
				final CobolIndexLeaf leaf=sessionIndex.childNode(this,recordNumber);
				leaf.fillColumn(sink);
				
				
			}
			if(sessionIndex.rmIndexColumn.duplicates)i+=4;
			
		}
	}
	private final int findOffset(int recordNumber,int subKey)throws SQLException{

		final RmCobolIndex sessionIndex = (RmCobolIndex) this.index;

		int keySubKey=0;
		for(int i=10;i<entryEnd;i++, i += entryByte(i) + 1){
			checkRange(i,4,buffer.length);
			final int thisNumber=ByteUtil.readInt(buffer,i,4);
			i+=4;
			if(keyMode==0){
				checkRange(i,1,buffer.length);
				keySubKey=buffer[i]&255;
				i++;
			}
			if(thisNumber==recordNumber&&keySubKey==subKey)return i;
			if(sessionIndex.rmIndexColumn.duplicates)i+=4;
			
		}
		throw ErrorFactory.create("Please reindex index expression "+((AbstractIndex) index).key+": Failed to find a "+recordNumber+":"+subKey+" at "+pageOffset,143360);
	}
	
	
	protected void readFields(final RecordWriter recordWriter,
			final WholeKeyCondition queryState, final Filter filter)
			throws SQLException {

		final RmCobolIndex sessionIndex = (RmCobolIndex) this.index;
		// buffer2 lives across all entries; bytes before keyOff are not rewritten, so they keep
		// what earlier entries of this node left there.
		final byte[] buffer2 = new byte[sessionIndex.rmIndexColumn.length];

		int recordNumber;
		int subKey=0;
		for(int i=10;i<entryEnd;){
			checkRange(i,4,buffer.length);
			recordNumber=ByteUtil.readInt(buffer,i,4);
			i+=4;
			if(keyMode==0){
				checkRange(i,1,buffer.length);
				subKey=buffer[i]&255;
				i++;
			}
			if(sessionIndex.rmIndexColumn.duplicates)i+=4;
			checkRange(i,2,buffer.length);
			
			
			final int keyOff=buffer[i]&255;
			i++;
			final int keyLen=buffer[i]&255;
			i++;
			
			checkRange(i,keyLen,buffer.length);
			checkRange(keyOff,keyLen,buffer2.length);
			System.arraycopy(buffer,i,buffer2,keyOff,keyLen);
			i+=keyLen;

			// The key tail past the stored bytes is padded with spaces up to the full column
			// length.
			if(keyOff+keyLen<buffer2.length){
				ByteArrays.fill(buffer2,keyOff+keyLen,buffer2.length-(keyOff+keyLen),(byte)' ');
			}

			final int compareResult = KeyCompare.compare(
					sessionIndex.rmIndexColumn.descending, buffer2, filter, queryState.lowerBound,
					queryState.upperBound, queryState.matchFlags);
			
			if (keyMode!=0) {
				// In an inner node, an entry with bit 4 of the result set is skipped without
				// reading its child; otherwise the child is read first, and the scan ends only
				// afterwards if bit 2 is set.
				if((compareResult&4)!=0)continue;
				final CobolIndexLeaf node=sessionIndex.childNode(this,recordNumber);
				node.readFields(recordWriter,queryState,filter);
				if((compareResult&2)!=0)break;
				continue;
			}
			
			// In a node with keyMode 0, bit 2 ends the scan before anything is written, and bit 1
			// writes the encoded row pointer.
			if ((compareResult & 2) != 0) break;

			if ((compareResult & 1) != 0) {
				recordWriter.write(CobolTable.encodePointer(sessionIndex.rmIndexInfo.locateRow(sessionIndex.getCurrentIndex(),recordNumber,subKey)
					));
			}	
		}
	}

	protected void writeFields(final RecordWriter recordWriter,SortContext querySortInfo, final Cursor queryCursor) throws SQLException {

		final RmCobolIndex sessionIndex = (RmCobolIndex) this.index;
		final byte[] buffer2 = new byte[sessionIndex.rmIndexColumn.length];

		int recordNumber;
		int subKey=0;
		for(int i=10;i<entryEnd;){
			checkRange(i,4,buffer.length);
			recordNumber=ByteUtil.readInt(buffer,i,4);
			i+=4;
			if(keyMode==0){
				checkRange(i,1,buffer.length);
				subKey=buffer[i]&255;
				i++;
			}
			if(sessionIndex.rmIndexColumn.duplicates)i+=4;
			checkRange(i,2,buffer.length);
			
			
			final int keyOff=buffer[i]&255;
			i++;
			final int keyLen=buffer[i]&255;
			i++;
			
			checkRange(i,keyLen,buffer.length);
			checkRange(keyOff,keyLen,buffer2.length);
			System.arraycopy(buffer,i,buffer2,keyOff,keyLen);
			i+=keyLen;

			if(keyOff+keyLen<buffer2.length){
				ByteArrays.fill(buffer2,keyOff+keyLen,buffer2.length-(keyOff+keyLen),(byte)' ');
			}

			// Same entry decoding and traversal as readFields, but keys are compared against the
			// sort context and cursor.
			final int compareResult = KeyCompare.compare(
					buffer2,sessionIndex,querySortInfo,queryCursor

					);
			
			
			if (keyMode!=0) {
				if((compareResult&4)!=0)continue;
				final CobolIndexLeaf node=sessionIndex.childNode(this,recordNumber);
				node.writeFields(recordWriter,querySortInfo, queryCursor);
				if((compareResult&2)!=0)break;
				continue;
			}
			
			if ((compareResult & 2) != 0) break;

			if ((compareResult & 1) != 0) {
				recordWriter.write(CobolTable.encodePointer(sessionIndex.rmIndexInfo.locateRow(sessionIndex.getCurrentIndex(),recordNumber,subKey)
					));
			}	
		}
	
	}


	protected long find(final byte[] key) throws SQLException {
		final RmCobolIndex sessionIndex = (RmCobolIndex) this.index;
		final byte[] buffer2 = new byte[sessionIndex.rmIndexColumn.length];

		int recordNumber;
		int subKey=0;
		for(int i=10;i<entryEnd;){
			checkRange(i,4,buffer.length);
			recordNumber=ByteUtil.readInt(buffer,i,4);
			i+=4;
			if(keyMode==0){
				checkRange(i,1,buffer.length);
				subKey=buffer[i]&255;
				i++;
			}
			if(sessionIndex.rmIndexColumn.duplicates)i+=4;
			checkRange(i,2,buffer.length);
			
			
			final int keyOff=buffer[i]&255;
			i++;
			final int keyLen=buffer[i]&255;
			i++;
			
			checkRange(i,keyLen,buffer.length);
			checkRange(keyOff,keyLen,buffer2.length);
			System.arraycopy(buffer,i,buffer2,keyOff,keyLen);
			i+=keyLen;

			if(keyOff+keyLen<buffer2.length){
				ByteArrays.fill(buffer2,keyOff+keyLen,buffer2.length-(keyOff+keyLen),(byte)' ');
			}

			// Compares the rebuilt full-length key with the searched key as bytes.
			final int compareResult = ByteArrays.compare(buffer2,0,buffer2.length,key);
			
			if (keyMode!=0) {
				// Entries whose key sorts below the searched key are skipped; otherwise the child
				// is searched, and a positive result from it is returned at once.
				if(compareResult<0)continue;
					
				// find child node now!
					final long nodePosition=sessionIndex.childNode(this,recordNumber).find(key);
					if(nodePosition>0)return nodePosition;
					
					
				// An entry key above the searched key ends the scan after its child has been
				// tried.
				if(compareResult>0)break;

				continue;
			}
			
			if (compareResult>0) break;

			// An equal key in a node with keyMode 0 yields that row's position; if no entry
			// matches, 0 is returned.
			if (compareResult==0) {
				return sessionIndex.rmIndexInfo.locateRow(sessionIndex.getCurrentIndex(),recordNumber,subKey
					);
			}	
		}

		return 0;
		 
	}

	protected boolean insert(final byte[] key, final long position)
			throws SQLException {

		final RmCobolIndex sqlIndex = (RmCobolIndex) this.index;

		return false;
	}

	private void addEntry(
			final int keyPosition, final byte[] key, final long position) throws SQLException {
		
	}



	private void removeEntry(final int entry) throws SQLException {
		
	}



	protected boolean remove(byte[] key, long recordPostion)
			throws SQLException {
		return false;
	}

	private void deleteEntry(int entry) throws SQLException {
		
	}

}
