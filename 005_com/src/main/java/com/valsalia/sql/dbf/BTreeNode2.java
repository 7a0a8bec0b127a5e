/*
 * Implements one node of an on-disk B-tree index. The node's blocks are read and written through
 * the owning NamespaceAware tree. It supports in-order collection of record numbers, filtered
 * scans, key lookup, insertion with splitting, deletion, and bulk building from a sorted source.
 * Two block layouts are handled side by side, chosen by tree.fileVersion == 0x52: one keeps child
 * pointers, record numbers and keys in three separate arrays inside suffix, the other interleaves
 * pointer, record number and key per entry. Children are created lazily through getOrCreateChild
 * and cached in the owner, and every change marks prefix or suffix pending before calling
 * flushPending.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.RecordCollector;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.TempBlockBuffer;
import com.valsalia.data.ArrayShifter;
import com.valsalia.sql.KeyLayout;
import com.valsalia.sql.Condition;
import com.valsalia.sql.IndexExprNode;
import com.valsalia.sql.IndexFilterNode;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.sql.ParamEncoder;
import com.valsalia.value.ExternalSorter;

import java.sql.SQLException;

/**
 * Holds the entry count in position2, decoded from the first four bytes of prefix, and the entries
 * in suffix. Stored child pointers become byte positions by a left shift of 10 in the 0x52 layout
 * and of 9 in the other, except in decodeForward, which multiplies by blockSize.
 */
class BTreeNode2 extends IndexFilterNode {
   /**
    * Byte offset of this node's entry inside the parent's suffix, used as a first guess by
    * findChildSlot; set by the child constructor, recomputed by reset in the non-0x52 layout and
    * updated whenever findChildSlot rescans.
    */
   private int slotOffset;
   
   /**
    * Returns the offset in the parent's suffix whose stored pointer equals this node's block
    * number, trying the cached slotOffset first and then scanning every parent entry; throws when
    * there is no parent or no match.
    */
   private final int findChildSlot() throws SQLException {
      if(parent == null) throw SqlErrors.createSqlException("Please reindex index expression " + owner.expression + ": Failed to find his parent node for a child index node at:" + position,143360);
      NamespaceAware tree = (NamespaceAware)owner;
      IndexFilterNode parentNode = (IndexFilterNode)parent;
      if(tree.fileVersion == 0x52) {
    	  // Block number of this node, e.g. position 8192 with blockSize 1024 gives block 8, which
    	  // is what the parent's pointer field must hold.
    	  int blockNo = (int) (position / tree.blockSize);
          if(slotOffset < parentNode.position2 && blockNo == ByteCodec.readUnsignedLE(parentNode.suffix, slotOffset, parentNode.getState())) return slotOffset;   // if we can get from the cached position
          slotOffset = 0; // otherwise start from the beginning
          // In the 0x52 layout pointers are packed, so consecutive slots are getState() bytes
          // apart.
          for(int i1=0; i1< parentNode.position2; i1++, slotOffset += parentNode.getState()) if(ByteCodec.readUnsignedLE(parentNode.suffix, slotOffset, parentNode.getState()) == blockNo) return slotOffset;
      } else {
    	  int blockNo = (int)(position / tree.blockSize);
          if(slotOffset < parentNode.position2 && blockNo == ByteCodec.readUnsignedLE(parentNode.suffix, slotOffset, parentNode.getState())) return slotOffset;   // if we can get from the cached position
          slotOffset = 0; // otherwise start from the beginning
          // In the interleaved layout each entry spans pointer, record number and key, so the
          // stride is two fields plus keyLength.
          for(int i1 = 0; i1 < parentNode.position2; i1++, slotOffset += parentNode.getState() * 2 + tree.keyLength) if(ByteCodec.readUnsignedLE(parentNode.suffix, slotOffset, parentNode.getState()) == blockNo) return slotOffset;
      }
      throw SqlErrors.createSqlException("Please reindex index expression "+tree.expression+": Failed to find a child node at:" + position + " in his parent node.",143360);
   }
   
   /**
    * Creates a node for the owner's own position and loads its block at once, so position2 is
    * valid right after construction.
    */
   protected BTreeNode2(NamespaceAware tree) throws SQLException {
      super(tree);
      reset();
   }
   /**
    * Reuses a node already cached by the owner for position l, so repeated descents share one
    * instance; otherwise builds one that remembers offset i in n1 and registers it with putBlock.
    */
   private static BTreeNode2 getOrCreateChild(BTreeNode2 n1, long l, int i) throws SQLException {
      IndexFilterNode child = (IndexFilterNode)n1.owner.findBlock(n1, l);
      if(child == null) {
         child = new BTreeNode2(n1, l, i);
         n1.owner.putBlock(child);
      }
      return (BTreeNode2)child;
   }
   /**
    * Child constructor: links to parent n1, positions on l, and loads the block before returning.
    */
   private BTreeNode2(BTreeNode2 n1, long l, int slotOffset) throws SQLException {
      super(n1, l);
      this.slotOffset = slotOffset;
      reset();
   }
   /**
    * Allocates fresh prefix and suffix buffers for the layout and rereads them from storage,
    * discarding any unsaved in-memory changes.
    */
   protected void reset() throws SQLException {
      NamespaceAware tree = (NamespaceAware)owner;
      if(tree.fileVersion == 0x52) {
    	  // The 0x52 layout uses a 4-byte prefix and 1020-byte suffix; the other uses 12 and 500
    	  // bytes.
    	  prefix = new byte[4];
    	  suffix = new byte[1020];
      } else {
    	  prefix = new byte[12];
    	  suffix = new byte[500];
      }
      tree.storage().readNode(position,prefix,suffix);
      position2 = ByteCodec.readUnsignedLE(prefix, 0, 4);
      // In the interleaved layout slotOffset is recomputed from the low two bytes of the prefix
      // count, multiplied by 4.
      if(tree.fileVersion != 0x52)  slotOffset = ByteCodec.readUnsignedLE(prefix, 0, 2) << 2;
   }

   /**
    * Walks the subtree in key order: for each entry it first recurses into the entry's child, then
    * adds the entry's record number when positive, and in the 0x52 layout finally visits the
    * trailing child stored after the last entry.
    */
   public final void encodeInto(RecordCollector collector) throws SQLException {
      NamespaceAware tree = (NamespaceAware)owner;
      int i0 = 0;
      if(tree.fileVersion == 0x52) {
          for(int i1 = 0; i1 < position2; i1++) {
        	  int i2=ByteCodec.readUnsignedLE(suffix, i0, getState())<<10;
        	  if(i2 != 0) getOrCreateChild(this,(long) i2, i0).encodeInto(collector);             
        	  // The record-number array starts after nodeCount pointer slots plus 4 bytes, e.g.
        	  // nodeCount 100 and getState() 4 put entry 0's record at offset 404.
        	  int value=ByteCodec.readUnsignedLE(suffix, i0 + tree.nodeCount * getState() + 4, getState());
        	  if(value > 0) collector.add((long)value);
        	  i0 += getState();
           }
          // After the loop i0 sits on the extra pointer slot that follows the last entry.
          int _i1=ByteCodec.readUnsignedLE(suffix, i0, getState()) << 10;
         if(_i1 != 0) getOrCreateChild(this,(long)_i1,i0).encodeInto(collector);
      } else {
    	  for(int i1=0;i1<position2;i1++) {
    		  int value=ByteCodec.readUnsignedLE(suffix, i0, getState())<<9;
    		  if(value!=0) getOrCreateChild(this,(long)value,i0).encodeInto(collector);    	  	              	  
    		  value=ByteCodec.readUnsignedLE(suffix, i0+= getState(),getState());     
    		  if(value>0) collector.add((long)value);
    		  // Skips the record field and the remainder of the entry so i0 points at the next
    		  // entry's pointer.
    		  i0+= getState()+tree.fieldCount;
    	  }
      }
   }

   /**
    * Scans the subtree with evaluateSegment judging each entry's key. When bit 4 of the result is
    * clear the entry's child is searched, bit 1 adds the record number to sink, and bit 2 ends the
    * scan of this node.
    */
   public void fetchRow(LongSink sink, byte[][] arr, int i3, Object obj, int i5) throws SQLException {
	  int flags;
      NamespaceAware dmas = (NamespaceAware)owner;
      int i0 = 0;
      if(dmas.fileVersion == 0x52) {
         for(int i1=0; i1<position2; i1++) {
            // Key of entry i1 in the 0x52 layout lies after both arrays, e.g. nodeCount 100,
            // getState() 4, keyLength 10 and i1 2 give 100*4*2+4+20 = 824.
            flags = evaluateSegment(dmas, suffix, dmas.nodeCount*getState()*2+4+i1*dmas.keyLength, i5, arr, i3, obj, true);
            if((flags & 4) == 0) {
               int i4 = ByteCodec.readUnsignedLE(suffix, i0, getState());
               if(i4 != 0) {
                  getOrCreateChild(this, (long)(i4<<10), i0).fetchRow(sink, arr, i3, obj, i5);
                  // Stops right after the child when bit 2 is set, before the entry's own record
                  // is considered.
                  if((flags & 2) != 0) break;
               }
            }
            if((flags & 2) != 0) break;
            if((flags & 1) != 0) {
               int i4 = ByteCodec.readUnsignedLE(suffix, i0+dmas.nodeCount * getState() + 4,getState());
               if(i4>0) sink.add(i4);
            }
            i0 += getState();
         }
         // When the loop runs to completion i0 lands on the trailing child pointer, so the
         // rightmost subtree is visited too.
         int i4 = ByteCodec.readUnsignedLE(suffix, i0, getState());
         if(i4 != 0) getOrCreateChild(this, (long)(i4<<10), i0).fetchRow(sink, arr, i3, obj, i5);
      }else{
         for(int i1=0;i1<position2;i1++) {
        	// In the interleaved layout the key follows the pointer and record fields of the
        	// entry.
        	flags = evaluateSegment(dmas, this.suffix, i0+ getState()*2, i5, arr, i3, obj, true);
        	if((flags & 4) == 0) {
               int i2 = ByteCodec.readUnsignedLE(suffix, i0, getState());
               if(i2 != 0) {
                  getOrCreateChild(this, (long)(i2<<9), i0).fetchRow(sink, arr, i3, obj, i5);
                  if((flags & 2) != 0) break;
               }
            }
            // Advances to the record field before the stop check so the record read below comes
            // from this entry.
            i0 += getState();
            if((flags & 2) != 0) break;
            if((flags & 1) != 0) {
               int value=ByteCodec.readUnsignedLE(suffix, i0, getState());  
               if(value>0) sink.add(value);	
            }
            i0 += getState()+dmas.keyLength;        	   
         }
      }     
   }
   
   /**
    * Same traversal as fetchRow, but entries are judged by evaluateRow against the parameter
    * encoder and key layout; the same three result bits control descent, output and stopping.
    */
   public void fetchRowWith(LongSink sink, ParamEncoder ps, KeyLayout ci) throws SQLException {
      NamespaceAware dmas = (NamespaceAware)owner;
      int i0 = 0;
      if(dmas.fileVersion == 0x52) {
         for(int i1=0; i1<position2; i1++) {
            int i2 = evaluateRow(dmas, suffix, dmas.nodeCount*getState()*2+4+i1*dmas.keyLength, ps, ci, true);
            if((i2 & 4) == 0) {
               int i3 = ByteCodec.readUnsignedLE(suffix, i0, getState());
               if(i3!=0) {
                  getOrCreateChild(this, (long)(i3<<10), i0).fetchRowWith(sink, ps, ci);
                  if((i2 & 2) != 0) break;
               }
            }
            if((i2 & 2) != 0) break;
            if((i2 & 1) != 0) {
               int value=ByteCodec.readUnsignedLE(suffix,i0+dmas.nodeCount * getState()+4,getState());     
               if(value>0) sink.add(value);
            }
            i0 += getState();
         }
         int i1 = ByteCodec.readUnsignedLE(suffix, i0, getState());
         if(i1!=0) getOrCreateChild(this,(long)(i1<<10),i0).fetchRowWith(sink,ps,ci);
      }else {
         for(int i1=0;i1<position2;i1++) {
        	int i2 = evaluateRow(dmas, this.suffix, i0 + getState()*2, ps, ci, true);
        	if((i2 & 4) == 0) {
               int i3 = ByteCodec.readUnsignedLE(suffix, i0, getState());
               if(i3!=0) {
                  getOrCreateChild(this,(long)(i3<<9),i0).fetchRowWith(sink,ps,ci);
                  if((i2 & 2)!=0) break;
               }
            }
        	i0 += getState();
        	if((i2 & 2)!=0) break;
        	if((i2 & 1)!=0) {
        	    int _i3=ByteCodec.readUnsignedLE(suffix, i0, getState());
        	    if(_i3>0) sink.add(_i3);        	  
        	}
            i0 += getState()+dmas.keyLength;        	  
         }
      }
   }
   
   /**
    * Looks up arr and returns the record number stored with the first equal key found, descending
    * into a child whenever compareRange gives a non-negative result; returns 0 when nothing
    * positive is found.
    */
   public int compareKey(byte[] arr) throws SQLException {
      NamespaceAware ns = (NamespaceAware)owner;
      int off = 0;
      if(ns.fileVersion == 0x52) {
         for(int i1=0;i1 < position2;i1++) {
        	int i2 = ns.compareRange(suffix,ns.nodeCount*getState()*2+4+i1*ns.keyLength,ns.keyLength,arr);
        	if(i2 >= 0) {
        		int i3 = ByteCodec.readUnsignedLE(suffix, off, getState()) << 10;
        		if(i3 != 0) {
        			i3 = getOrCreateChild(this,(long)i3,off).compareKey(arr);
        			// A positive result from the child is a hit and is passed straight up; a
        			// positive comparison here means no later entry can match.
        			if(i3 > 0) return i3;
        			if(i2 > 0) break;
        		}
            }
            if(i2 > 0) break;
            // An equal key returns its own record number only if it is non-zero; otherwise the
            // scan goes on.
            if(i2 == 0) {
            	i2 = ByteCodec.readUnsignedLE(suffix, off+(ns.nodeCount*getState())+4, getState());
                if(i2>0) return i2;
            }
            off += getState();
         }
         // After all entries the trailing child is searched as the last chance.
         int i1 = ByteCodec.readUnsignedLE(suffix, off, getState()) << 10;
         if(i1 != 0) {
            i1 = getOrCreateChild(this, (long)i1, off).compareKey(arr);
            if(i1 > 0) return i1;
         }
      } else {
    	 for(int i1=0;i1 < position2;i1++) {
        	// In the interleaved layout the child is followed even when its pointer field is zero.
        	int i2 = ns.compareRange(suffix,off+getState()*2,ns.keyLength,arr);
        	if(i2 >= 0) {
               int i3 = ByteCodec.readUnsignedLE(suffix, off, getState()) << 9;
               i3 = getOrCreateChild(this,(long)i3,off).compareKey(arr);
               if(i3 > 0) return i3;
               if(i2 > 0) break;
            }
            off += getState();
            if(i2 > 0) break;
            // After off moved past the pointer field, it points at the record number of the equal
            // entry, which is returned as stored.
            if(i2 == 0) return ByteCodec.readUnsignedLE(suffix, off, getState());
            off += getState()+ns.keyLength;
        }
      }
      return 0;    
   }
   
   /**
    * Opens a slot at byte offset i and stores key arr with l. When bool is set l goes into the
    * record field and the pointer field is zeroed; otherwise l goes into the pointer field. A full
    * node is split first and the insert restarts from the parent, or from this node when it is the
    * root.
    */
   private void insertEntry(int i, byte[] arr, long l, boolean bool) throws SQLException {
      NamespaceAware dmas = (NamespaceAware)owner;
      int i2 = dmas.nodeCount;
      // Room exists only while the entry count is below the tree's nodeCount capacity.
      if(i2>position2) {
         if(dmas.fileVersion == 0x52) {
            // Shifts the pointer array right by one 4-byte slot from i, including the trailing
            // pointer, hence the extra 4 bytes.
            ArrayShifter.shift(suffix, i, i+4, position2*4-i+4);
            ByteCodec.writeLongBE(bool?0:l, suffix, i, getState());
            ArrayShifter.shift(suffix, i+i2*4+4, i+i2*4+8, position2*4-i);
            ByteCodec.writeLongBE(bool?l:0, suffix, i+i2*4+4, getState());
            // Entry index is i/4, so with nodeCount 100, keyLength 10 and i 8 the key moves from
            // offset 824 and the new key lands there.
            ArrayShifter.shift(suffix, i2*8+4+(i/4)*dmas.keyLength, i2*8+4+(i/4)*dmas.keyLength+dmas.keyLength, (position2*4-i)/4*dmas.keyLength);
            ArrayUtil.put(arr, suffix, i2*8+4+(i/4)*dmas.keyLength, dmas.keyLength);    
          }else{
             // In the interleaved layout a single shift by fieldCount moves whole entries, then
             // pointer, record and key are written at i, i+4 and i+8.
             i2 = dmas.fieldCount;
             ArrayShifter.shift(suffix, i, i+i2, position2*i2-i);
             ByteCodec.writeLongBE(bool?0:l, suffix, i, getState());
             ByteCodec.writeLongBE(bool?l:0, suffix, i+4, getState());
             ArrayUtil.put(arr, suffix, i+8, dmas.keyLength);
          }
          ++position2;
          ByteCodec.writeIntLE(position2, prefix, 0, 4);
          // Both buffers changed, so both are marked before flushPending persists them.
          prefixPending = suffixPending = true;
          flushPending();
       }else {
          // node is full: split it, then insert again from the parent
          splitNode(i);
          ( (parent == null) ? this : (BTreeNode2)parent).insertKey(arr, l, bool);
       }
   }
   
   /**
    * Splits this node at the size chosen by IndexExprNode.nextSize. It keeps the first
    * newPosition2 entries here and writes the remaining tailEntries entries to a newly allocated
    * block.
    */
   private void splitNode(int off) throws SQLException {
       NamespaceAware tree = (NamespaceAware)owner;
       int nodeCount = tree.nodeCount;
       // Converts the insertion byte offset to an entry index, using the 4-byte slot stride or the
       // fieldCount entry stride.
       int lenEntries = (tree.fileVersion == 0x52) ? (off/4) : (off/tree.fieldCount);
       int newPosition2 = IndexExprNode.nextSize(lenEntries, position2);
       int tailEntries = position2 - newPosition2;
       byte[] tail = new byte[suffix.length];
       if(tree.fileVersion == 0x52) {
           // Copies the tail pointers plus the trailing pointer to the start of the new buffer,
           // then clears them here.
           ArrayUtil.copy(suffix, newPosition2<<2, tail, 0, 4+(tailEntries<<2));
           ArrayUtil.clear(suffix, newPosition2<<2, 4+(tailEntries<<2));
           // Record numbers and keys are moved to the same array bases in the new buffer, so the
           // tail keeps the 0x52 layout starting from entry 0.
           ArrayUtil.copy(suffix, (newPosition2<<2)+(nodeCount<<2)+4, tail, (nodeCount<<2)+4, tailEntries<<2);
           ArrayUtil.clear(suffix, (newPosition2<<2)+(nodeCount<<2)+4, tailEntries<<2);
           ArrayUtil.copy(suffix, newPosition2*tree.keyLength+(nodeCount<<3)+4, tail, (nodeCount<<3)+4, tailEntries*tree.keyLength);
           ArrayUtil.clear(suffix, newPosition2*tree.keyLength+(nodeCount<<3)+4, tailEntries*tree.keyLength);
          } else {
             int maxCount = tree.fieldCount;
             ArrayUtil.copy(suffix, newPosition2*maxCount, tail, 0, tailEntries*maxCount);
             ArrayUtil.clear(suffix, newPosition2*maxCount, tailEntries*maxCount);
       }
       // Block address for the tail node.
       long l1 = tree.nextKey();
       long l2;
       if(parent == null) {
           l2 = tree.nextKey();
       }else {
    	  // A non-root node releases its current position to the tree.
    	  l2 = (int)position;
          tree.releaseNode(position);
       }
       // prefix first carries the tail count because writeNode below stores it with the tail, and
       // it is overwritten with the kept count afterwards; reversing these steps would store the
       // wrong count.
       ByteCodec.writeIntLE(tailEntries, prefix, 0, 4);
       if(tree.fileVersion != 0x52) {
    	   ByteCodec.writeLongLE(l2/1024L, suffix, 4, 4);
           ByteCodec.writeIntLE(newPosition2, suffix, 8, 2);
       }
       tree.storage().writeNode(l1,prefix,tail);
       ByteCodec.writeIntLE(position2 = newPosition2, prefix, 0, 4);
       // The kept half's trailing pointer is set to the new tail block, expressed in 1024-byte
       // units.
       if(tree.fileVersion == 0x52) ByteCodec.writeLongLE(l1/1024L, suffix, newPosition2<<2, 4);
       prefixPending = suffixPending = true;
       flushPending();    
   }   

   /**
    * Bulk-loads the subtree from the sorted rows of k1, then calls setOption(false) on the owner.
    */
   protected void buildFrom(ExternalSorter k1) throws SQLException {
      fillFromSource(this, k1);
      ((IndexedCommand)owner).setOption(false);
   }
   
   /**
    * Builds the tree bottom-up. Leaves are filled with up to nodeCount sorted rows and written to
    * new blocks, with one separator record per leaf kept in a temporary buffer. Branch levels are
    * then built from those records until one block fits, and that block is written at the node's
    * own position.
    */
   private static final void fillFromSource(BTreeNode2 node, ExternalSorter k1) throws SQLException {
      // write the sorted entries into leaf blocks
      NamespaceAware tree = (NamespaceAware)node.owner;
      // Each sorted row holds two 4-byte fields followed by the key.
      byte[] buffer = new byte[8+tree.keyLength];
      TempBlockBuffer bn = new TempBlockBuffer(buffer.length,k1.getContext(),500);
      int count=0;
      int lenEntries = tree.nodeCount;
      byte[] oneBuf = new byte[tree.blockSize];
      
      for(int i1 = 0; i1 < k1.getRowCount(); i1++) {
         k1.readRow(i1,buffer);
         // A row arriving at a full leaf is not stored in it: the leaf is written out and the row,
         // with its first field replaced by the leaf's block number, becomes a separator for the
         // next level.
         if(lenEntries>count) {
            if(tree.fileVersion == 0x52) {
               // Offsets include the 4-byte prefix in front of the suffix arrays used by the 0x52
               // layout.
               ArrayUtil.copy(buffer,0,oneBuf,4+(count<<2),4);
               ArrayUtil.copy(buffer,4,oneBuf,(lenEntries<<2)+8+(count<<2),4);
               ArrayUtil.copy(buffer,8,oneBuf,(lenEntries<<3)+8+(count*tree.keyLength),tree.keyLength);
            } else {
               // The interleaved layout stores the whole row after a 12-byte prefix.
               ArrayUtil.copy(buffer,0,oneBuf,12+(buffer.length*count),buffer.length);
            }
            count++;
         }else {
            long l = tree.nextKey();
            ByteCodec.writeIntLE(count,oneBuf,0,4);
            tree.storage().writeBlock(l,oneBuf);
            ArrayUtil.clearAll(oneBuf);
            ByteCodec.writeLongLE(l/tree.blockSize,buffer,0,4);
            bn.append(buffer);
            count = 0;
         }
      }
      // No leaf overflowed, so the single leaf becomes this node's block.
      if(bn.getCount()==0) {
    	  long l = (int) node.position;
    	  ByteCodec.writeIntLE(count,oneBuf,0,4);
          tree.storage().writeBlock(l,oneBuf);
      } else {
         long l = tree.nextKey();
         ByteCodec.writeIntLE(count, oneBuf, 0, 4);
         tree.storage().writeBlock(l,oneBuf);
         ArrayUtil.clearAll(oneBuf);
         ByteCodec.writeLongLE(l/tree.blockSize, buffer, 0, 4);
         // The last leaf gets a pointer entry with a zero record field.
         ByteCodec.writeIntLE(0, buffer, 4, 4);
         bn.append(buffer);
         // build branch levels until the last level ends in this node's own block
         for(int i1, i2=0;;i2=i1) {
            // Each pass handles records i2 to i1 added by the previous level, and stops when a
            // pass adds none.
            if(i2 >= (i1=bn.getCount())) break;
            count = 0;
            // Clears 500 bytes from offset 12 of the block buffer.
            ArrayUtil.clear(oneBuf, 12, 500);
            for(int i3 = i2; i3 < i1; i3++) {
               bn.readRecord(i3, buffer);
               if(lenEntries > count) {
                  ArrayUtil.copy(buffer, 0, oneBuf, 12+(buffer.length*count), buffer.length);
                  count++;
               }else {
                  l = tree.nextKey();
                  ByteCodec.writeIntLE(count, oneBuf, 0, 4);
                  tree.storage().writeBlock(l, oneBuf);
                  // For the 0x52 layout each entry of the written block also triggers
                  // writeBlockNumber and writeValue calls on storage at l+4 and l+8.
                  if(tree.fileVersion == 0x52) {
                     for(int i4=0;i4 < count; i4++) {
                        int value = ByteCodec.readUnsignedLE(oneBuf, 4+(i4<<2), 4)*tree.blockSize;
                        tree.storage().writeBlockNumber(l+4L, value/tree.blockSize);
                        tree.storage().writeValue(l+8L,i4,2);
                     }   
                  }               
                  ArrayUtil.clearAll(oneBuf);
                  ByteCodec.writeLongLE(l/tree.blockSize, buffer, 0, 4);
                  ByteCodec.writeIntLE(0, buffer, 4, 4);
                  bn.append(buffer);
                  count = 0;
                  // Steps back so the record that found the block full is placed first in the
                  // fresh block instead of being dropped. E.g. with capacity 3 and four records,
                  // the fourth forces a write, is re-read, and starts the second block.
                  i3--;
               }
            }
            // If this pass appended nothing, its records fit one block, which becomes the root at
            // node.position; the next check then ends the loop.
            if(i1 == bn.getCount())
               l = (int)node.position;
            else {
               // Otherwise the last partial block gets a new address and its own record, so the
               // next level covers it too.
               l = tree.nextKey();
               ByteCodec.writeLongLE(l/tree.blockSize, buffer, 0, 4);
               ByteCodec.writeIntLE(0, buffer, 4, 4);
               bn.append(buffer);
            }
            ByteCodec.writeIntLE(count, oneBuf, 0, 4);
            tree.storage().writeBlock(l, oneBuf);
            if(tree.fileVersion==0x52) {
              for(int i4=0;i4<count;i4++) {
                int value = ByteCodec.readUnsignedLE(oneBuf, 4+(i4<<2), 4)*tree.blockSize;
                tree.storage().writeBlockNumber(l+4L, value/tree.blockSize);
                tree.storage().writeValue(l+8L,i4,2);
              }
           }               
           ArrayUtil.clearAll(oneBuf);
         }
      }      
      bn.dispose();      
   }
   /**
    * Inserts arr with l placed in the record field.
    */
   protected boolean decodeBackward(byte[] arr, long l) throws SQLException {
      return insertKey(arr,l,true);
   }
   
   /**
    * Finds the first entry for which Condition.comparisonCode flags a stop, recursing into the
    * trailing child only when the scan passes every entry. An equal key with an empty target field
    * is filled in place; otherwise uniqueness is checked and a new entry is inserted at off.
    * Returns false only for a rejected duplicate.
    */
   protected boolean insertKey(byte[] arr, long l, boolean bool) throws SQLException {
      // The mode passed to comparisonCode depends on whether the index is unique.
      int mode = owner.isUnique() ? 1033 : 1031;
      NamespaceAware dmas = (NamespaceAware)owner;
      int k, off, cmp = -1;
      // The interleaved layout starts scanning after a 12-byte offset.
      if(dmas.fileVersion == 0x52) {
    	  off = 0;
      } else {
    	   off = 12;
      }
      for(k = 0; k < position2; k++) {
    	if(dmas.fileVersion == 0x52) {
          cmp = dmas.compareRange(suffix, off/4*dmas.keyLength+dmas.nodeCount*8+4,dmas.keyLength,arr);
    	} else {
    	   cmp = dmas.compareRange(suffix, off, dmas.keyLength, arr);
        }
        if((Condition.comparisonCode(cmp,mode)&1)!=0) break;
        if(dmas.fileVersion == 0x52) {
           off = off + 4;
        } else {
           off = off + 8 + dmas.keyLength;
        }
      }
      int value;
      // Reached only when no entry stopped the scan, so the key belongs in the rightmost subtree
      // if one exists.
      if(k == position2) { 
        value = ByteCodec.readUnsignedLE(suffix, off, getState()) << 10;
        if(value != 0) {
           if(BTreeNode2.getOrCreateChild(this, (long)value, off).insertKey(arr, l, bool))  return true; 
        }
      }
      // An equal key whose record field (bool set) or pointer field (bool clear) is still zero
      // takes l there without adding an entry.
      if(cmp == 0) {
         if(bool) {
            if(dmas.fileVersion == 0x52) {
               if(ByteCodec.readUnsignedLE(suffix, off+dmas.nodeCount*4 + 4, getState()) == 0L) {
                  ByteCodec.writeLongLE(l, suffix, off + dmas.nodeCount*4+4, getState());
                  suffixPending = true;
                  flushPending();
                  return true;
                }
             } else if(ByteCodec.readUnsignedLE(suffix, off+4, getState())==0L) {
                ByteCodec.writeLongLE(l, suffix, off+4, getState());
                suffixPending = true;
                flushPending();
                return true;
             }
          } else {
        	  if(dmas.fileVersion == 0x52) {
        		  value = ByteCodec.readUnsignedLE(suffix, off, getState());
        		  if(value == 0L){
        			  ByteCodec.writeLongLE(l,suffix, off, getState());
        			  suffixPending = true;
        			  flushPending();
        			  return true;
        		  }
        	  } else {
                 value = ByteCodec.readUnsignedLE(suffix, off, getState());
                 if(value == 0){
                    ByteCodec.writeLongLE(l, suffix, off, getState());
                    suffixPending = true;
                    flushPending();
                    return true;
                 }
              }
           }
        }
       // A comparison of 0 or an extreme value counts as a duplicate for unique indexes;
       // duplicateMode 2 turns that into a silent false instead of an exception.
       if((cmp == 0 || cmp == Integer.MAX_VALUE || cmp == Integer.MIN_VALUE) && dmas.isUnique()) {
          if(dmas.duplicateMode()==2) return false;
          throw SqlErrors.createSqlException("Failed to insert a duplicate key of Record "+l,143360);
       }
       insertEntry(off,arr,l,bool);
       return true;
    }
   
   /**
    * Deletes from the entry at offset i. First the field selected by bool is zeroed if non-zero:
    * offset i when bool is set, the record field otherwise. Only when that field is already zero
    * is the whole entry shifted out and the count decremented.
    */
   private void removeEntry(int i, boolean bool) throws SQLException {
      NamespaceAware tree = (NamespaceAware)owner;
      if(bool) {
         if(tree.fileVersion == 0x52) {
            if(ByteCodec.readUnsignedLE(suffix, i, getState())!=0L) {
               ByteCodec.writeIntLE(0, suffix, i, getState());
               suffixPending = true;
               flushPending();
               return;
            }
         } else {
            int value = ByteCodec.readUnsignedLE(suffix, i, getState());
        	if(value!=0) {
        		ByteCodec.writeIntLE(0, suffix, i, getState());
                suffixPending = true;
                flushPending();
                return;
            }
        }
      } else if(tree.fileVersion == 0x52) {
         if(ByteCodec.readUnsignedLE(suffix, i+4+tree.nodeCount*4, getState())!=0L) {
            ByteCodec.writeIntLE(0, suffix, i+4+tree.nodeCount*4, getState());
            suffixPending = true;
            flushPending();
            return;
        }
     } else if(ByteCodec.readUnsignedLE(suffix, 4+i, getState())!=0L) {
         ByteCodec.writeIntLE(0, suffix, 4+i, getState());
         suffixPending = true;
         flushPending();
         return;
     }
      // Shifts the pointer, record and key arrays one entry left over the removed slot.
      if(tree.fileVersion == 0x52) {
         ArrayShifter.shift(suffix, i+4, i, position2*4-i-4);
         ArrayShifter.shift(suffix, i+8+tree.nodeCount*4, i+4+tree.nodeCount*4, position2*4-i-4);
         // Key array shift mirrors the entry index i/4, moving keys of all entries after it.
         ArrayShifter.shift(suffix, i/4*tree.keyLength+tree.nodeCount*8+4+tree.keyLength, i/4*tree.keyLength+tree.nodeCount*8+4, ((position2-1)*4-i)/4*tree.keyLength);
      } else {
          int i2 = tree.fieldCount;
          ArrayShifter.shift(suffix, i+i2, i, position2*i2-i-i2);
      }
      // The new count is written to prefix before the empty-node check reads position2.
      ByteCodec.writeIntLE(--position2, prefix, 0, 4);
      // an emptied child node is released and its slot removed from the parent
      if(parent != null && position2 == 0) {
         // The parent slot is located before removeNode, while this node's position and parent
         // link are still in use.
         i = findChildSlot();
         tree.setPosition((int)position);
         tree.removeNode(this);
         ((BTreeNode2)parent).removeEntry(i, false);
         ((IndexFilterNode)parent).flushPending();
      }
      // Both buffers changed, so both are marked and flushed.
      suffixPending = prefixPending = true;
      flushPending();     
   }
   /**
    * Removes the entry whose key compares equal to arr and whose record number equals l, searching
    * children where the comparison is non-negative. Returns true once removeEntry runs and false
    * if the scan passes the key's range.
    */
   protected boolean decodeForward(byte[] arr, long l) throws SQLException {
      NamespaceAware tree = (NamespaceAware)owner;
      int off, cmp;
      int value = 0;
      off = 0;
      if(tree.fileVersion == 0x52) {
          for(int i1=0;i1<position2;i1++) {
        	// The 0x52 key of entry off/4 lies after both arrays, like the offsets used in
        	// insertKey.
        	cmp = tree.compareAt(suffix,off/4*tree.keyLength+(tree.nodeCount<<3)+4, arr);
            if(cmp >= 0) {
               value = ByteCodec.readUnsignedLE(suffix,off, getState()) * tree.blockSize;
               if(value != 0) {
                  if(getOrCreateChild(this, (long)value, off).decodeForward(arr, l)) return true;
                  // A positive comparison means later entries sort past arr, so a miss in this
                  // child ends the search.
                  if(cmp > 0) return false;
               }
            }
            if(cmp > 0) return false;
            // Equal keys are only removed when the stored record number also matches, so
            // duplicates of other records stay.
            if(cmp == 0 && ByteCodec.readUnsignedLE(suffix, off+(tree.nodeCount<<2)+4, getState()) == l) {
               removeEntry(off, true);
               return true;
            }
            off += 4;
         }
         // After all entries the trailing child pointer is followed.
         value = ByteCodec.readUnsignedLE(suffix, off, getState()) << 10;
         if(value != 0 && getOrCreateChild(this,(long)value, off).decodeForward(arr, l)) return true;
     } else  {
        // Interleaved entries are fieldCount bytes apart, with the key at offset 8 of each.
        for(int i1=0;i1<position2;i1++, off += tree.fieldCount) {
           cmp = tree.compareAt(suffix, off+8, arr);
           if(cmp >= 0) {
              value = ByteCodec.readUnsignedLE(suffix, off, getState()) * tree.blockSize;
              if(value != 0) {
                 if((getOrCreateChild(this,(long)value,off).decodeForward(arr,l))) return true;
                 if(cmp > 0) return false;
              }
           }
           if(cmp > 0) return false;
           if(cmp == 0 && ByteCodec.readUnsignedLE(suffix, off+4, getState()) == l) {
        	  removeEntry(off, true);
              return true;
           }
         }
     }
      return false;   
   }     
}
