/*
 * Reads and maintains the 512-byte header of a CDX index file, or of one tag inside a compound
 * file, and builds the list of headers for an index store. loadHeaders reads byte 14 of the file.
 * For a compound file it creates a root header, walks the root's node to find each tag's header
 * position and name, and creates one child header per tag with the root as its parent. Child
 * headers forward node allocation and freeing to the parent, so the root manages all file space.
 * Changes to the free-list and file-end fields go into the cached block and are flagged dirty
 * until saveIfDirty writes them back, parent first.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectList;

import java.sql.SQLException;

class CDXHeader extends Header {
   static final int UNSET = -1;
   private static final short KIND_HEADER = 128;
   private static final short KIND_INDEX = 64;
   private static final short KIND_TAG = 32;
   /**
    * Holds the highest of the KIND_HEADER, KIND_INDEX or KIND_TAG bits found in the options byte;
    * it stays 0 when none is set.
    */
   protected short kind;
   protected short collation = 0;
   protected static final int COLLATION_NONE = 0;
   protected static final int COLLATION_MACHINE = 1;
   protected static final int COLLATION_PINYIN = 2;
   protected static final int COLLATION_DUTCH = 3;
   protected static final int COLLATION_GENERAL = 4;
   protected static final int COLLATION_GERMAN = 5;
   protected static final int COLLATION_ICELAND = 6;
   protected static final int COLLATION_NORDAN = 7;
   protected static final int COLLATION_SPANISH = 8;
   protected static final int COLLATION_SWEFIN = 9;
   protected static final int COLLATION_UNIQWT = 10;
   protected static final int COLLATION_RUSSIAN = 11;
   /**
    * Name bytes searched by findCollation; the position of each entry equals the matching
    * COLLATION_ constant.
    */
   protected static final byte[][] COLLATION_NAMES;
   protected int indexOptions;
   protected int signature;
   /**
    * Type code of the key expression, computed on the first getKeyCode call; -9999 means it has
    * not been computed yet.
    */
   private int cachedKeyHash;
   private boolean dirty;
   /**
    * File position of the one remembered free node, or -1 when there is none; only allocation on
    * the root header reads it.
    */
   private int freeListPointer;
   /**
    * File end where a new 512-byte node is appended; only allocation on the root header reads it.
    */
   private int nextNodePosition;

   protected CDXHeader(DBFIndex index, int fileIndex, int headerPosition, Header parentHeader, byte[] tagName, int tagNumber, String context) throws SQLException {
      super(index, fileIndex, headerPosition, parentHeader, tagName, tagNumber);
      this.indexOptions = 0;
      this.signature = 0;
      this.cachedKeyHash = -9999;
      this.dirty = false;
      this.freeListPointer = 0;
      this.nextNodePosition = 0;
      this.cache = new byte[512];
      // The whole 512-byte header block at this position is cached. The fields below are
      // little-endian values read from it, and later edits are written back into the same array.
      this.getBlock().readAt(this.position, this.cache);
      this.rootNodePointer = ByteUtils.readIntLE(this.cache, 0, 4);
      this.freeListPointer = ByteUtils.readIntLE(this.cache, 4, 4);
      this.nextNodePosition = ByteUtils.readIntLE(this.cache, 8, 4);
      this.keyLength = ByteUtils.readIntLE(this.cache, 12, 2);
      // Option bits choose the index type with bit 4 ahead of bit 1, so a byte with both bits set
      // gives type 4.
      this.indexOptions = this.cache[14];
      if ((this.indexOptions & 4) != 0) {
         this.indexType = 4;
      } else if ((this.indexOptions & 1) != 0) {
         this.indexType = 1;
      } else {
         this.indexType = 0;
      }

      if ((this.indexOptions & 128) != 0) {
         this.kind = 128;
      } else if ((this.indexOptions & 64) != 0) {
         this.kind = 64;
      } else if ((this.indexOptions & 32) != 0) {
         this.kind = 32;
      }

      // Only a root header normalizes its storage fields: a zero free pointer becomes -1 (empty
      // list), and a zero end position becomes the current file length.
      if (parentHeader == null) {
         if (this.freeListPointer == 0) {
            this.freeListPointer = -1;
         }

         if (this.nextNodePosition == 0) {
            this.nextNodePosition = (int)this.getBlock().getLength();
         }
      }

      this.signature = this.cache[15];
      // The compound directory header (kind 128) carries no key, so collation, sort order and
      // expressions are read only for index and tag headers.
      if (this.kind != 128) {
         this.collation = findCollation(this.cache, 494);
         this.descendingFlag = (this.cache[502] & 1) != 0;
         // Both expression lengths count a trailing terminator byte. The key starts at byte 0 of
         // the next 512-byte block, and the filter starts right after the key's stored length; for
         // example, key length 5 gives a 4-character key in bytes 0-3 and a filter starting at
         // byte 5.
         int forLength = ByteUtils.readIntLE(this.cache, 506, 2);
         int keyExpressionLength = ByteUtils.readIntLE(this.cache, 510, 2);
         byte[] expressionBlock = new byte[512];
         this.getBlock().readAt(this.position + 512, expressionBlock);
         if (keyExpressionLength > 1) {
            this.rawKeyExpression = new String(expressionBlock, 0, keyExpressionLength - 1);
            if (forLength > 1) {
               this.rawForExpression = new String(expressionBlock, keyExpressionLength, forLength - 1);
            }
         }

         this.compileExpressions(context, true);
      }

   }

   /**
    * Returns the file position for a new node. A child header forwards the call to its parent.
    * With an empty free list the node is taken at the file end: for example, end 4096 returns 4096
    * and moves the end to 4608. Otherwise the remembered free node is handed out and the list
    * becomes empty, since only one free node is tracked.
    */
   protected synchronized int allocateNode() throws SQLException {
      if (this.parent == null) {
         int nodePosition = this.freeListPointer;
         // No free node: append a new one at the end of the file
         if (this.freeListPointer == -1) {
            nodePosition = this.nextNodePosition;
            this.setNextNodePosition(this.nextNodePosition + 512);
         } else {
            this.freeListPointer = -1;
            ByteUtils.writeIntLE(this.freeListPointer, this.cache, 4, 4);
            this.dirty = true;
         }

         return nodePosition;
      } else {
         return this.parent.allocateNode();
      }
   }

   /**
    * Compares the name stored at offset with each table entry over that entry's length and returns
    * the index of the first match; an unknown name raises an SQLException quoting seven bytes from
    * the offset.
    */
   private static final short findCollation(byte[] bytes, int offset) throws SQLException {
      int i = 0;

      while(true) {
         if (i < COLLATION_NAMES.length) {
            if (ByteUtils.compareBytes(COLLATION_NAMES[i], 0, COLLATION_NAMES[i].length, bytes, offset, COLLATION_NAMES[i].length) != 0) {
               ++i;
               continue;
            }

            return (short)i;
         }

         throw new SQLException((new StringBuffer("DBF driver doesn't know what's the meaning of collation sequence ")).append(new String(bytes, offset, 7)).append(". Please email support@vendor.example a dbf cdx sample file for support").toString(), "Unknown CodePageID", 786688);
      }
   }

   /**
    * For a compound file this returns one header per tag, with 1-based tag numbers and names cut
    * at the first zero byte. If the compound bit is clear, or the directory lists no tags, it
    * returns a single header at position 0. That header is an IDX header when bits 64 and 32 are
    * both clear, and a CDX header otherwise. Each returned header gets its own node.
    */
   protected static Header[] loadHeaders(DBFIndex index, int fileIndex, String context) throws SQLException {
      byte options = index.indexStores[fileIndex].readByteAt(14L);
      if ((options & 128) != 0) {
         CDXNode rootNode = new CDXNode(new CDXHeader(index, fileIndex, 0, null, null, 0, context));
         // Tag header positions and entry key bytes are paired by index, so index i of both lists
         // must describe the same tag.
         IntList tagPositions = rootNode.collectAll();
         if (tagPositions != null && tagPositions.size() > 0) {
            Header[] headers = new Header[tagPositions.size()];
            ObjectList entries = rootNode.collectEntries();

            for(int i = 0; i < headers.length; ++i) {
               byte[] tagName = (byte[])entries.get(i);
               tagName = ByteUtils.copyUntilByte(tagName, 0, tagName.length, (byte)0);
               headers[i] = new CDXHeader(index, fileIndex, tagPositions.get(i), (CDXHeader)rootNode.header, tagName, i + 1, context);
               headers[i].node = new CDXNode((CDXHeader)headers[i]);
            }

            return headers;
         }
      }

      Header[] headers = new Header[1];
      if ((options & 64) == 0 && (options & 32) == 0) {
         headers[0] = new IDXHeader(index, fileIndex, 0, null, null, 1, context);
         headers[0].node = new IDXNode((IDXHeader)headers[0]);
      } else {
         headers[0] = new CDXHeader(index, fileIndex, 0, null, null, 1, context);
         headers[0].node = new CDXNode((CDXHeader)headers[0]);
      }

      return headers;
   }

   /**
    * Computes the value type of the key expression once and returns the cached result afterwards.
    */
   protected int getKeyCode() {
      if (this.cachedKeyHash == -9999) {
         this.cachedKeyHash = ValueOperations.typeOf(this.keyExpression);
      }

      return this.cachedKeyHash;
   }

   /**
    * Records a freed node, again only on the root. Freeing the node just before the file end
    * shrinks the end instead: for example, end 4608 freeing 4096 sets the end to 4096. Freeing the
    * node already recorded does nothing, and freeing any other node replaces the single remembered
    * free node.
    */
   protected synchronized void setFreeNodePointer(int nodePosition) throws SQLException {
      if (this.parent == null) {
         if (this.freeListPointer != nodePosition) {
            // Freeing the last node just shrinks the file end
            if (this.nextNodePosition - 512 == nodePosition) {
               this.setNextNodePosition(this.nextNodePosition - 512);
            } else {
               this.freeListPointer = nodePosition;
               ByteUtils.writeIntLE(this.freeListPointer, this.cache, 4, 4);
               this.dirty = true;
            }
         }
      } else {
         this.parent.setFreeNodePointer(nodePosition);
      }

   }

   /**
    * Updates the end position and its cached bytes at offset 8, and marks the header dirty only on
    * a real change.
    */
   protected synchronized void setNextNodePosition(int nodePosition) {
      if (this.nextNodePosition != nodePosition) {
         this.nextNodePosition = nodePosition;
         ByteUtils.writeIntLE(this.nextNodePosition, this.cache, 8, 4);
         this.dirty = true;
      }

   }

   /**
    * Saves the parent header first, then writes this header's cache if it changed; returns true
    * when either write happened.
    */
   protected synchronized boolean saveIfDirty() throws SQLException {
      boolean saved = false;
      if (this.parent != null) {
         saved = this.parent.saveIfDirty();
      }

      if (this.dirty) {
         this.getBlock().writeBytes(this.position, this.cache);
         this.dirty = false;
         return true;
      } else {
         return saved;
      }
   }

   static {
      COLLATION_NAMES = new byte[][]{new byte[2], "MACHINE".getBytes(), "PINYIN".getBytes(), "DUTCH".getBytes(), "GENERAL".getBytes(), "GERMAN".getBytes(), "ICELAND".getBytes(), "NORDAN".getBytes(), "SPANISH".getBytes(), "SWEFIN".getBytes(), "UNIQWT".getBytes(), "RUSSIAN".getBytes()};
   }
}
