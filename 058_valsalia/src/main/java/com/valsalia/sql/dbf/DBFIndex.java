/*
 * Opens, creates, drops and rebuilds the index files attached to a DBF table. Opening gives each
 * file a store and an array of headers whose format is picked from the file extension, and
 * registers each header with the table. Creation works out a path and an index type, writes an
 * empty header layout for that type, flags the data file and lists the file in the INDICES
 * sibling, then has the table rebuild the new file. insert and addEntry evaluate a header's filter
 * and key expressions and push the key into the header's node. reindex opens the index, clears and
 * rewrites the chosen files, and then has the table rebuild them.
 */
package com.valsalia.sql.dbf;

import com.valsalia.aggregate.ValueOperations;
import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.RandomAccessStore;
import com.valsalia.sql.ColumnMetaData;
import com.valsalia.sql.HeaderInfo;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.CharBuilder;
import com.valsalia.util.DateUtil;
import com.valsalia.util.IntHashMap;
import com.valsalia.util.ObjectList;
import com.valsalia.util.TextUtil;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;

/**
 * indexFiles, indexStores and headers are parallel arrays indexed by the same file slot. Header
 * objects point back here through dbfIndex and slotIndex.
 */
public class DBFIndex
{
   /**
    * Codes returned by indexTypeOf. Much of the code compares against the literals (1 IDX, 2 CDX,
    * 3 NDX, 4 MDX, 5 NTX, 6 AUTO) rather than these names, so renumbering them would break those
    * comparisons.
    */
   protected static final int INDEX_TYPE_NONE = 0;
   protected static final int INDEX_TYPE_IDX = 1;
   protected static final int INDEX_TYPE_CDX = 2;
   protected static final int INDEX_TYPE_NDX = 3;
   protected static final int INDEX_TYPE_MDX = 4;
   protected static final int INDEX_TYPE_NTX = 5;
   protected static final int INDEX_TYPE_AUTO = 6;
   /**
    * Search order for findIndexFile, which walks it forward or backward depending on its flag.
    */
   private static final String[] INDEX_EXTENSIONS = { "CDX", "MDX", "NTX", "NDX", "IDX" };
   protected static final String CGP_PREFIX = "CGP";
   protected static final String INDICES_NAME = "INDICES";
   protected static final String INDEX_FILES_NAME = "INDEXFILES";
   protected RandomAccessStore[] indexStores = null;
   protected DbFile[] indexFiles = null;
   /**
    * One header array per file slot. Set to null by release, so no method that walks the headers
    * may run after release.
    */
   protected transient Header[][] headers = null;

   /**
    * Wraps a single store that is already open, with no headers loaded. writeCompoundIndexFile
    * uses it so that a CDXHeader and CDXNode can write into the store that is being created.
    */
   private DBFIndex(DbFile aIndexFile, RandomAccessStore RS)
   {
      this.indexFiles = new DbFile[1];
      this.indexStores = new RandomAccessStore[this.indexFiles.length];
      indexFiles[0] = aIndexFile;
      this.indexStores[0] = RS;
   }

   /**
    * Opens every file in aIndexFile and loads its headers. Each header is then registered with the
    * table under the file's path, key expression and filter expression. When memoryIndexHeaders is
    * given, each header is also appended to aExecContext.
    */
   protected DBFIndex(DBFShareTable table, ObjectList aExecContext, IntHashMap memoryIndexHeaders,
         DbFile[] aIndexFile, int mode, int aStoreEncryption, int aBlockSize, String aEncoding)
         throws SQLException
   {
      this.indexFiles = aIndexFile;
      this.indexStores = new RandomAccessStore[aIndexFile.length];
      this.headers = new Header[aIndexFile.length][];
      for (int fileIndex = 0; fileIndex < aIndexFile.length; fileIndex++)
      {
         // Each store is opened with the caller's mode, encryption and block size. The slot index
         // of the store matches the slot index of its file.
         this.indexStores[fileIndex] = DbFile.open(aIndexFile[fileIndex], mode, aStoreEncryption,
               aBlockSize, 4096);
         int type = indexTypeOf(aIndexFile[fileIndex].getExtension());
         // CDX and IDX files are both read through CDXHeader.loadHeaders. MDX and NTX files each
         // have their own header factory.
         if ((type == 2) || (type == 1))
         {
            this.headers[fileIndex] = CDXHeader.loadHeaders(this, fileIndex, aEncoding);
         }
         else if (type == 4)
         {
            this.headers[fileIndex] = MDXHeader.createHeaders(this, fileIndex, aEncoding);
         }
         else if (type == 3)
         {
            // NDX files get an empty header array, so they register no index entries and
            // writeIndexes skips them.
            this.headers[fileIndex] = new Header[0];
         }
         else if (type == 5)
         {
            this.headers[fileIndex] = NTXHeader.createIndexHeaders(this, fileIndex, aEncoding);
         }
         for (int headerIndex = 0; headerIndex < this.headers[fileIndex].length; headerIndex++)
         {
            table.addIndexEntry(aIndexFile[fileIndex].toString(),
                  this.headers[fileIndex][headerIndex],
                  this.headers[fileIndex][headerIndex].keyExpression,
                  this.headers[fileIndex][headerIndex].forExpression);
            if (memoryIndexHeaders != null)
            {
               // The map value is aExecContext.size() read before the append, so it is the
               // position the header is about to take in the list. Swapping these two lines would
               // make every mapped position off by one.
               memoryIndexHeaders.put(ValueOperations.hashKey(this.headers[fileIndex][headerIndex].keyExpression),
                     aExecContext.size());
               aExecContext.append(this.headers[fileIndex][headerIndex]);
            }
         }
      }
   }

   /**
    * Clears headers first, then closes and nulls each open store before dropping both arrays. A
    * second call does nothing more, because indexStores is null by then. Synchronized with insert
    * and addEntry, so a store is not closed while a key is being written.
    */
   protected synchronized void release() throws SQLException
   {
      this.headers = null;
      if (indexStores != null)
      {
         for (int i = 0; i < indexStores.length; i++)
         {
            if (indexStores[i] != null)
            {
               indexStores[i].close();
               indexStores[i] = null;
            }
         }
         indexStores = null;
         this.indexFiles = null;
      }
   }

   /**
    * Returns 1 for the new file plus the count returned by DBFTable.addIndexFile. The index file
    * exists on disk before table.reindex runs, so a failed rebuild leaves it in place.
    */
   protected static final int createIndex(DBFShareTable table, String tableName,
         boolean compact, int indexType, String useDefault, String aFilePath,
         boolean isPrimaryIndex, HeaderInfo[] indices, int aStoreEncryption, int aBlockSize,
         String aEncoding) throws SQLException
   {
      // With no path given, the file name comes from the single index's decoded name, or from the
      // table name when several indices are created.
      if (aFilePath == null)
      {
         if (indices.length == 1)
         {
            aFilePath = TextUtil.decodeBytes(indices[0].indexName, aEncoding);
            // A name counts as having an extension only if it is at least 5 characters long and
            // its fourth-from-last character is a dot. For example, "ORDER.IDX" keeps its name,
            // while "ORDER" goes on to get one chosen here.
            if (aFilePath.length() < 5 ? true : aFilePath.charAt(aFilePath.length() - 4) != '.')
            {
               // Type 0 becomes AUTO and the name stays as it is. The real type is settled from
               // the file's extension after the existence check.
               if (indexType == 0)
               {
                  indexType = INDEX_TYPE_AUTO;
               }
               else if (indexType == 4)
               {
                  aFilePath = new StringBuffer().append(tableName).append(".MDX").toString();
               }
               else if (indexType == 5)
               {
                  aFilePath = new StringBuffer().append(tableName).append(".NTX").toString();
               }
               else if (indexType == 6)
               {
                  // useDefault is appended exactly as given, so it must supply any separator
                  // itself.
                  aFilePath = new StringBuffer().append(aFilePath).append(useDefault).toString();
               }
               else
               {
                  // Any other requested type ends up as a single-tag IDX file named after the
                  // index.
                  aFilePath = new StringBuffer().append(aFilePath).append(".IDX").toString();
                  indexType = 1;
               }
            }
         }
         else if (indexType == INDEX_TYPE_MDX)
         {
            aFilePath = new StringBuffer().append(tableName).append(".MDX").toString();
         }
         else
         {
            aFilePath = new StringBuffer().append(tableName).append(".CDX").toString();
            indexType = INDEX_TYPE_CDX;
         }
      }
      else
      {
         // An explicit path uses the last dot instead. For example, "dir.x/ORD" has its last dot
         // away from length-4, so it counts as having no extension.
         int lastIndexOf = aFilePath.lastIndexOf('.');
         if ((lastIndexOf != (aFilePath.length() - 4)) || (aFilePath.length() < 5))
         {
            if (indexType == 0)
            {
               indexType = INDEX_TYPE_AUTO;
            }
            else if (indexType == 4)
            {
               aFilePath = new StringBuffer().append(tableName).append(".MDX").toString();
            }
            else if (indexType == 5)
            {
               aFilePath = new StringBuffer().append(tableName).append(".NTX").toString();
            }
            else if (indexType == 6)
            {
               aFilePath = new StringBuffer().append(aFilePath).append(useDefault).toString();
            }
            else if (indices.length == 1)
            {
               aFilePath = new StringBuffer().append(aFilePath).append(".IDX").toString();
               indexType = 1;
            }
            else
            {
               aFilePath = new StringBuffer().append(aFilePath).append(".CDX").toString();
               indexType = INDEX_TYPE_CDX;
            }
         }
         else
         {
            // When the path has a recognised extension, that extension overrides the requested
            // type. An unrecognised extension (AUTO) keeps the requested type.
            int type = indexTypeOf(aFilePath.substring(lastIndexOf + 1));
            if ((type != indexType) && (type != 6) && (type != 0))
            {
               indexType = type;
            }
         }
      }
      // The path is resolved next to the table's own file. A file that already exists is refused
      // rather than overwritten.
      DbFile f = table.getFileInfo().sibling(aFilePath);
      if (f.exists())
      {
         throw new SQLException(
               new StringBuffer().append("Failed to create index ").append(f).append(
                     " because it exists.").toString(),
               "Index already exists", 274193);
      }
      // AUTO is resolved from the file's real extension. An NDX extension is written with the MDX
      // layout.
      if (indexType == 6)
      {
         indexType = indexTypeOf(f.getExtension());
         if (indexType == 3)
         {
            indexType = 4;
         }
      }
      // Only the NTX branch sets keyDecimals. It keeps the value from the last index that set it,
      // and only indices[0] is written into an NTX header.
      int keyDecimals = 0;
      for (int i = 0; i < indices.length; i++)
      {
         // A zero key length means none was given. The index entry is registered with no header,
         // and the length is derived from the key expression's SQL type.
         if (indices[i].keyLength == 0)
         {
            table.addIndexEntry(aFilePath, null, indices[i].keyExpression, indices[i].forExpression);
            int type = ValueOperations.typeOf(indices[i].keyExpression);
            indices[i].keyLength = keyLengthOf(type, indexType);
            if (indexType == 5)
            {
               ColumnMetaData aColumnMetaData = ColumnMetaData.getColumnMetaData(
                     indices[i].keyExpression);
               // Type 2 is java.sql.Types.NUMERIC. For NTX, the key length becomes the column
               // size, and keyDecimals becomes size minus scale minus 1, plus one more when scale
               // is 0. For example, size 10 with scale 2 gives 7, and size 5 with scale 0 gives 5.
               if ((aColumnMetaData != null) ? aColumnMetaData.getType() == 2 : false)
               {
                  indices[i].keyLength = aColumnMetaData.getSize();
                  keyDecimals = aColumnMetaData.getSize() - aColumnMetaData.getScale() - 1;
                  if (aColumnMetaData.getScale() == 0)
                  {
                     keyDecimals++;
                  }
               }
            }
            // Character keys get 0 from keyLengthOf, so their length is estimated from the
            // expression itself.
            if (indices[i].keyLength == 0)
            {
               indices[i].keyLength = ValueOperations.estimateLength(indices[i].keyExpression, 602);
            }
         }
         // The 100-byte limit also applies to key lengths the caller supplied.
         if (indices[i].keyLength > 100)
         {
            throw new SQLException(
                  new StringBuffer().append("Failed to create index ").append(f).append(
                        " because the length of ").append(indices[i].keyExpression).append(
                        " expression is ").append(indices[i].keyLength).append(
                        " and beyond 100 bytes limitation.").toString(),
                  "Data exception", 139264);
         }
      }
      RandomAccessStore RS = DbFile.open(f, 0, aStoreEncryption, aBlockSize, 2048);
      // The layout is chosen by type. NTX and MDX have their own writers. A CDX, or any other type
      // with several indices, gets a compound file. A single compact index gets one header at
      // offset 0 with its root at 1024. Anything else gets the 512-byte single-index header.
      if (indexType == 5)
      {
         writeNtxIndexHeader(RS, tableName, isPrimaryIndex, indices[0], keyDecimals, aEncoding);
      }
      else if (indexType == INDEX_TYPE_MDX)
      {
         writeIndexFileHeader(RS, tableName, isPrimaryIndex, indices, aEncoding);
      }
      else if ((indexType == INDEX_TYPE_CDX) || (indices.length > 1))
      {
         writeCompoundIndexFile(f, RS, isPrimaryIndex, indices, aEncoding);
      }
      else if ((indexType == INDEX_TYPE_CDX) || compact)
      {
         indices[0].position = 0;
         indices[0].rootNodePointer = 1024;
         writeIndexHeader(RS, isPrimaryIndex, indices[0], false, aEncoding);
      }
      else
      {
         writeMdxIndexHeader(RS, isPrimaryIndex, indices[0], aStoreEncryption, aEncoding);
      }
      // The store is closed before the data file is flagged and before the table rebuilds the new
      // index.
      RS.close();
      int n = 1;
      // flag the table header as having a CDX file
      if (indexType == INDEX_TYPE_CDX)
      {
         // Bit 0 of byte 28 of the data file is set only when it is clear. dropIndex clears it
         // again once the table-named CDX no longer exists.
         byte aDBFHeader = table.getDataFile().readByteAt(28L);
         if ((aDBFHeader & 1) == 0)
         {
            table.getDataFile().writeByte(28L, aDBFHeader | 1);
         }
      }
      // Records the new file name in the table's INDICES sibling file.
      n += DBFTable.addIndexFile(table.getFileInfo().siblingWithExtension(INDICES_NAME, true), aFilePath,
            aStoreEncryption, aBlockSize);
      DbFile[] files = new DbFile[1];
      files[0] = f;
      try
      {
         table.reindex(files, aStoreEncryption, aBlockSize);
      }
      catch (SQLException ex)
      {
         // The original exception is chained behind the wrapper, so its details stay available to
         // the caller.
         SQLException ex2 = new SQLException(
               new StringBuffer().append("Failed to create index ").append(f).append(
                     " because ").append(ex.getMessage()).toString(),
               "System errors", 393216);
         ex2.setNextException(ex);
         throw ex2;
      }
      return n;
   }

   /**
    * The compound file starts with a directory tag at offset 0, with 10-byte keys and its root at
    * 1024. A CDXNode over a temporary DBFIndex around the same store receives one key per tag (the
    * tag name) that points at that tag's header position. The node is flushed, and then each tag's
    * own header is written.
    */
   private static final void writeCompoundIndexFile(DbFile aFile, RandomAccessStore RS,
         boolean primary, HeaderInfo[] indices, String aEncoding) throws SQLException
   {
      HeaderInfo header = new HeaderInfo();
      header.keyLength = 10;
      header.position = 0;
      header.rootNodePointer = 1 << 10;
      writeIndexHeader(RS, primary, header, true, aEncoding);
      CDXNode memoryRootNode = new CDXNode(new CDXHeader(new DBFIndex(aFile, RS), 0, 0, null,
            null, 0, aEncoding));
      byte[] keyBytes = new byte[header.keyLength];
      // Both halves of the key pair refer to the same array, so rewriting keyBytes updates the
      // pair before each insert.
      byte[][] keyPair = new byte[2][];
      keyPair[0] = keyBytes;
      keyPair[1] = keyBytes;
      for (int indexIndex = 0; indexIndex < indices.length; indexIndex++)
      {
         // Tag i starts at 1536*(i+1), and its root is 1024 bytes further on. For example, tag 0
         // is at 1536 with root 2560, and tag 1 is at 3072 with root 4096.
         indices[indexIndex].position = (1 << 9) * 3 * (indexIndex + 1);
         indices[indexIndex].rootNodePointer = indices[indexIndex].position + (1 << 10);
         // Tag names longer than the 10-byte key are cut to 10 bytes. Shorter names are padded
         // with zero bytes to the full key length.
         int k = (indices[indexIndex].indexName.length <= header.keyLength) ? indices[indexIndex].indexName.length
               : header.keyLength;
         for (int i = 0; i < k; i++)
         {
            keyBytes[i] = indices[indexIndex].indexName[i];
         }
         for (int i = k; i < header.keyLength; i++)
         {
            keyBytes[i] = 0;
         }
         memoryRootNode.insert(keyPair, indices[indexIndex].position);
      }
      // The directory node is flushed before the tag headers are written. Each tag header lies
      // past the directory area, at the position given to it above.
      memoryRootNode.flush();
      for (int i = 0; i < indices.length; i++)
      {
         writeIndexHeader(RS, primary, indices[i], false, aEncoding);
      }
   }

   /**
    * Builds a 1024-byte header in header.cache, so the caller's HeaderInfo keeps the bytes that
    * were written. The root pointer goes at 0, two zero ints follow, and the key length sits at
    * 12. Byte 14 holds the option bits and byte 15 is set to 1.
    */
   private static final void writeIndexHeader(RandomAccessStore RS, boolean primary,
         HeaderInfo header, boolean compound, String aEncoding) throws SQLException
   {
      header.cache = new byte[1 << 10];
      ByteUtils.writeIntLE(header.rootNodePointer, header.cache, 0, 4);
      ByteUtils.writeIntLE(0, header.cache, 4, 4);
      ByteUtils.writeIntLE(0, header.cache, 4 * 2, 4);
      ByteUtils.writeIntLE(header.keyLength, header.cache, 4 * 3, 2);
      if (compound)
      {
         // The compound directory uses option byte -32 (0xE0) and fixed one-byte values at 0x1F8,
         // 0x1FA and 0x1FE in place of expressions.
         header.cache[4 * 3 + 2] = -32;
         header.cache[4 * 3 + 3] = 0x01;
         header.cache[0x01F8] = 0x01;
         header.cache[0x01FA] = 0x01;
         header.cache[0x01FE] = 0x01;
      }
      else
      {
         // A single tag starts from 0x20. Bit 6 is added when the tag sits away from offset 0, as
         // inside a compound file. Bit 0 marks primary or type 1, bit 2 marks type 4, and bit 3
         // marks a filter.
         header.cache[4 * 3 + 2] = 32;
         if (header.position != 0x00)
         {
            header.cache[4 * 3 + 2] |= (1 << 6);
         }
         if (primary || (header.indexType == 1))
         {
            header.cache[4 * 3 + 2] |= (1 << 0);
         }
         else if (header.indexType == 4)
         {
            header.cache[4 * 3 + 2] |= (1 << 2);
         }
         if (header.forExpression != null)
         {
            header.cache[4 * 3 + 2] |= (1 << 3);
         }
         header.cache[4 * 3 + 3] = 0x01;
         // The collation index comes from the CDXHeader when there is one, otherwise 0. At most 7
         // bytes of its name are copied to 0x1EE.
         short collation = (header instanceof CDXHeader) ? ((CDXHeader) header).collation :
               (short) 0;
         ByteUtils.copyIntoLimited(CDXHeader.COLLATION_NAMES[collation], header.cache, 0x01EE, 7);
         if (header.descendingFlag)
         {
            header.cache[0x01F6] |= (1 << 0);
         }
         byte[] keyBytes = TextUtil.encodeString(header.rawKeyExpression, aEncoding);
         if (keyBytes.length > 511)
         {
            throw new SQLException(
                  new StringBuffer().append("the length of ").append(header.rawKeyExpression).append(
                        " expression is over 511 bytes limitation.").toString(),
                  "Data exception", 139264);
         }
         // The key expression is stored at 512 and its length plus one at 0x1FE. The filter starts
         // right after that, so its limit shrinks as the key grows. For example, a 20-byte key
         // gives keyLen 21 and leaves 490 bytes for the filter.
         int keyLen = keyBytes.length + 1;
         ByteUtils.writeIntLE(keyLen, header.cache, 0x01FE, 2);
         ByteUtils.copyInto(keyBytes, header.cache, 512);
         if (header.forExpression != null)
         {
            byte[] forBytes = TextUtil.encodeString(header.rawForExpression, aEncoding);
            if (forBytes.length > ((1 << 9) - 1) - keyLen)
            {
               throw new SQLException(
                     new StringBuffer().append("the length of ").append(header.rawKeyExpression).
                     append(" for ").append(header.rawForExpression).append(
                           " expression is over 510 bytes limitation.").toString(),
                     "Data exception", 139264);
            }
            ByteUtils.copyInto(forBytes, header.cache, 512 + keyLen);
            ByteUtils.writeIntLE(forBytes.length + 1, header.cache, 0x01FA, 2);
         }
         else
         {
            ByteUtils.writeIntLE(1, header.cache, 0x01FA, 2);
         }
      }
      // The 1024-byte header and an empty node page from CDXNode.newPageHeader are written
      // together at header.position. The page parameters depend on the bit length of the key.
      int length = CDXNode.bitLength(header.keyLength);
      RS.writeBuffers(header.position, header.cache, CDXNode.newPageHeader(3,
            0, 488, -1, -1, length, (length > 4) ? 4 : 3));
   }

   /**
    * Writes a multi-tag file in 512-byte blocks. The file header block comes first, then blocks of
    * 32-byte tag entries, and each tag's descriptor is written by writeIndexNode. The file header
    * holds the year modulo 100 plus 100, the month and day, up to 16 bytes of table name, the
    * block size (big-endian), the tag count and the descriptor area size.
    */
   private static final void writeIndexFileHeader(RandomAccessStore RS, String aTableName,
         boolean primary, HeaderInfo[] indices, String aEncoding) throws SQLException
   {
      byte[] mdxHeader = new byte[1 << 9];
      mdxHeader[0] = 0x02;
      Date now = new Date(System.currentTimeMillis());
      ByteUtils.writeIntBE((DateUtil.getYear(now) % 100) + 100, mdxHeader, 1, 1);
      ByteUtils.writeIntBE(DateUtil.getMonth(now), mdxHeader, 2, 1);
      ByteUtils.writeIntBE(DateUtil.getDayOfMonth(now), mdxHeader, 3, 1);
      ByteUtils.copyIntoLimited(TextUtil.encodeString(aTableName, aEncoding), mdxHeader, 4, 16);
      int blockSize = 1 << 9;
      ByteUtils.writeIntBE(blockSize, mdxHeader, 20, 2);
      int indexCount = indices.length;
      int nodeSize = 0x20;
      int bytesPerOffset = 2;
      ByteUtils.writeIntLE(blockSize * bytesPerOffset, mdxHeader, 22, 2);
      mdxHeader[25] = 0x30;
      ByteUtils.writeIntLE(nodeSize, mdxHeader, 26, 2);
      ByteUtils.writeIntLE(indexCount, mdxHeader, 28, 2);
      ByteUtils.writeIntLE(4 + indexCount * (2 + bytesPerOffset), mdxHeader, 0x20, 4);
      mdxHeader[44] = mdxHeader[1];
      mdxHeader[45] = mdxHeader[2];
      mdxHeader[46] = mdxHeader[3];
      int bytesWritten = 0;
      // The file header goes at offset 0. The same buffer is then zeroed and reused for the tag
      // entry table.
      RS.writeBytes(bytesWritten, mdxHeader);
      ByteUtils.zeroAll(mdxHeader);
      mdxHeader[17] = 0x01;
      byte[] nodeHeader = mdxHeader;
      int nodeHeaderOffset = 0x20;
      int descriptorOffset = 4;
      // Each tag uses two blocks for its descriptor and bytesPerOffset blocks for its node. For
      // example, with 3 tags the descriptors go at blocks 4, 6 and 8, and the nodes at 10, 12 and
      // 14.
      int nodeOffset = descriptorOffset + 2 * indices.length;
      for (int i = 0; i < indices.length; i++)
      {
         // A 512-byte buffer holds 16 entries of 32 bytes. When it is full it is written out and
         // cleared. bytesWritten is increased before each write, so the first entry block lands at
         // 512.
         if (nodeHeaderOffset >= nodeHeader.length)
         {
            bytesWritten += nodeHeader.length;
            RS.writeBytes(bytesWritten, nodeHeader);
            ByteUtils.zeroAll(nodeHeader);
            nodeHeaderOffset = 0;
         }
         // Block offset
         ByteUtils.writeIntLE(descriptorOffset, nodeHeader, nodeHeaderOffset, 4);
         // Tag name
         ByteUtils.copyIntoLimited(indices[i].indexName, nodeHeader, nodeHeaderOffset + 4, 10 + 1);
         int type = ValueOperations.typeOf(indices[i].keyExpression);
         switch (type)
         {
         case Types.CHAR:
         case Types.LONGVARCHAR:
         case Types.VARCHAR:
            // Character keys get 0x10 in entry byte 0x0F, and all other keys get 0.
            nodeHeader[nodeHeaderOffset + 0x0B + 4] = 0x10;
            break;
         default:
            nodeHeader[nodeHeaderOffset + 0x0B + 4] = 0x00;
            break;
         }
         nodeHeader[nodeHeaderOffset + 0x0F + 4] = 0x02;
         int fieldType = 'C';
         int fieldLength = 10;
         // Numeric keys are written as type N with length 12, and date or time keys as D with
         // length 8. Types not listed keep C with length 10.
         switch (type)
         {
         case Types.CHAR:
         case Types.LONGVARCHAR:
         case Types.VARCHAR:
            fieldType = 'C';
            fieldLength = indices[i].keyLength;
            break;
         case Types.BIGINT:
         case Types.DECIMAL:
         case Types.DOUBLE:
         case Types.FLOAT:
         case Types.INTEGER:
         case Types.NUMERIC:
         case Types.REAL:
         case Types.SMALLINT:
         case Types.TINYINT:
            fieldType = 'N';
            fieldLength = 12;
            break;
         case Types.DATE:
         case Types.TIME:
         case Types.TIMESTAMP:
            fieldType = 'D';
            fieldLength = 8;
            break;
         }
         // Field type
         nodeHeader[nodeHeaderOffset + 0x10 + 4] = (byte) fieldType;
         nodeHeaderOffset += 0x20;
         writeIndexNode(RS, descriptorOffset, nodeOffset, bytesPerOffset, blockSize, primary,
               indices[i], (byte) fieldType, fieldLength, true, aEncoding);
         descriptorOffset += 2;
         nodeOffset += bytesPerOffset;
      }
      // Flushes the last, possibly partial, block of tag entries.
      bytesWritten += nodeHeader.length;
      RS.writeBytes(bytesWritten, nodeHeader);
      ByteUtils.zeroAll(nodeHeader);
      // pad the file with empty blocks
      while (bytesWritten <= (2 * blockSize))
      {
         bytesWritten += blockSize;
         RS.writeBytes(bytesWritten, nodeHeader);
      }
   }

   /**
    * 写入索引节点
    */
   private static final void writeIndexNode(RandomAccessStore RS, int nodeIndex, int poffet,
         int bytesPerOffset, int blockSize, boolean primary, HeaderInfo info, byte fieldType,
         int fieldLength, boolean virtualTable, String aEncoding) throws SQLException
   {
      byte[] nodeHeader = new byte[blockSize * 2];
      // Node pointer
      ByteUtils.writeIntLE(poffet, nodeHeader, 0, 4);
      nodeHeader[8] |= 0x10;
      if (primary || (info.indexType == 1))
      {
         nodeHeader[8] |= 0x40;
      }
      else if (info.indexType == 4)
      {
         throw new SQLException(
               "MDX and NDX index files can't support PRIMARY KEY",
               "Syntax error or access violation", 270337);
      }
      if (info.descendingFlag)
      {
         nodeHeader[8] |= 0x08; // Descending
      }
      nodeHeader[9] |= fieldType; // Key type
      if (fieldLength > 100)
      {
         fieldLength = 100;
      }
      ByteUtils.writeIntLE(fieldLength, nodeHeader, 12, 2); // Key length
      // Max keys per node
      int tmp = (fieldLength / 4) * 4;
      if (tmp != fieldLength)
      {
         tmp += 4;
      }
      if (virtualTable)
      {
         tmp += 4;
      }
      else
      {
         tmp += 8;
      }
      ByteUtils.writeIntLE((blockSize * bytesPerOffset - 8) / tmp, nodeHeader, 14, 2);
      ByteUtils.writeIntLE(tmp, nodeHeader, 18, 2); // Number of bytes per key package
      if (primary || (info.indexType == 1))
      {
         nodeHeader[23] |= 0x40;
      }
      else if (info.indexType == 4)
      {
         throw new SQLException(
               "MDX and NDX index files can't support PRIMARY KEY",
               "Syntax error or access violation", 270337);
      }
      // The key expression is copied to offset 24 and may not exceed 220 bytes.
      byte[] keyBytes = TextUtil.encodeString(info.rawKeyExpression, aEncoding);
      if (keyBytes.length > 220)
      {
         throw new SQLException(
               new StringBuffer().append("the length of ").append(info.rawKeyExpression).append(
                     " expression is over 220 bytes limitation.").toString(),
               "Data exception", 139264);
      }
      ByteUtils.copyInto(keyBytes, nodeHeader, 4 + 4 + 4 * 4);
      if (info.forExpression != null)
      {
         byte[] forBytes = TextUtil.encodeString(info.rawForExpression, aEncoding);
         if (forBytes.length > 262)
         {
            throw new SQLException(
                  new StringBuffer().append("the length of ").append(info.rawKeyExpression).append(
                        " for ").append(info.rawForExpression).append(
                              " expression is over 262 bytes limitation.").toString(),
                  "Data exception", 139264);
         }
         // A filter is flagged at 0xF5 and 0xF6 and stored at 762, with at most 262 bytes.
         nodeHeader[0xF5] = 1 << 0;
         nodeHeader[0xF6] = 1 << 0;
         ByteUtils.copyInto(forBytes, nodeHeader, 762);
      }
      // Write index header
      RS.writeBytes(nodeIndex * blockSize, nodeHeader);
      // Both branches produce blockSize*bytesPerOffset zero bytes for the empty node. With two
      // blocks, the existing buffer is already that size, so it is cleared and reused.
      if (bytesPerOffset == 2)
      {
         ByteUtils.zeroAll(nodeHeader);
      }
      else
      {
         nodeHeader = new byte[blockSize * bytesPerOffset];
      }
      RS.writeBytes(poffet * blockSize, nodeHeader);
   }

   /**
    * The header block is 1024 bytes with the root page right after it. fieldLength goes to offset
    * 16; createIndex passes key decimals there and writeIndexes passes maxItems. Each item takes
    * keyLength+8 bytes. The half-page count is ((1022/(keyLength+10))-1)>>1; for example,
    * keyLength 10 gives 51-1 = 50, so 25, and a maximum of 50 items.
    */
   private static final void writeNtxIndexHeader(RandomAccessStore RS, String aTableName,
         boolean primary, HeaderInfo info, int fieldLength, String aEncoding) throws SQLException
   {
      final int blockSize = 1 << 10;
      byte[] header = new byte[blockSize];
      header[0] = 0x06;
      header[2] = 0x08;
      // root block offset
      ByteUtils.writeIntLE(blockSize, header, 4, 4);
      // Index key length
      ByteUtils.writeIntLE(info.keyLength + 8, header, 12, 2);
      ByteUtils.writeIntLE(info.keyLength, header, 14, 2);
      ByteUtils.writeIntLE(fieldLength, header, 16, 2);
      int halfPage = (((blockSize - 2) / (2 + info.keyLength + 8)) - 1) >> 1;
      ByteUtils.writeIntLE(halfPage << 1, header, 18, 2);
      ByteUtils.writeIntLE(halfPage, header, 20, 2);
      // Index key expression
      byte[] keyBytes = TextUtil.encodeString(info.rawKeyExpression, aEncoding);
      if (keyBytes.length > 256)
      {
         throw new SQLException(
               new StringBuffer().append("the length of ").append(info.rawKeyExpression).append(
                     " expression is over 256 bytes limitation.").toString(),
               "Data exception", 139264);
      }
      // The key expression is stored at offset 22 (limit 256), and the primary flag at byte 278.
      ByteUtils.copyInto(keyBytes, header, 6 + 4 * 4);
      if (primary || (info.indexType == 1))
      {
         header[278] = 1 << 0;
      }
      else if (info.indexType == 4)
      {
         throw new SQLException(
               "NTX index files can't support PRIMARY KEY",
               "Syntax error or access violation", 270337);
      }
      RS.writeBytes(0, header);
      ByteUtils.zeroAll(header);
      // The root page from NTXNode.createPage is written at offset 1024, sized for the maximum
      // item count and item length.
      RS.writeBytes(header.length, NTXNode.createPage(halfPage << 1, 8 + info.keyLength));
   }

   /**
    * Writes a 512-byte single-index header followed by an empty node. The root is at 512, -1 is at
    * 4 and 1024 at 8. The option bits match writeIndexHeader. The key expression is at 16 and the
    * filter at 236, each limited to 220 bytes.
    */
   private static final void writeMdxIndexHeader(RandomAccessStore RS, boolean primary,
         HeaderInfo info, int aStoreEncryption, String aEncoding) throws SQLException
   {
      byte[] cdxHeader = new byte[1 << 9];
      ByteUtils.writeIntLE(1 << 9, cdxHeader, 0, 4);
      ByteUtils.writeIntLE(-1, cdxHeader, 4, 4);
      ByteUtils.writeIntLE((1 << 9) * 2, cdxHeader, 4 * 2, 4);
      ByteUtils.writeIntLE(info.keyLength, cdxHeader, 4 * 3, 2);
      if (primary || (info.indexType == 1))
      {
         cdxHeader[4 * 3 + 2] |= 1 << 0;
      }
      else if (info.indexType == 4)
      {
         cdxHeader[4 * 3 + 2] |= 1 << 2;
      }
      if (info.forExpression != null)
      {
         cdxHeader[4 * 3 + 2] |= 1 << 3;
      }
      cdxHeader[4 * 3 + 3] = 0x01;
      byte[] keyBytes = TextUtil.encodeString(info.rawKeyExpression, aEncoding);
      if (keyBytes.length > 220)
      {
         throw new SQLException(
               new StringBuffer().append("the length of ").append(info.rawKeyExpression).append(
                     " expression is over 220 bytes limitation.").toString(),
               "Data exception", 139264);
      }
      ByteUtils.copyInto(keyBytes, cdxHeader, 4 * 4);
      if (info.forExpression != null)
      {
         byte[] forBytes = TextUtil.encodeString(info.rawForExpression, aEncoding);
         if (forBytes.length > 220)
         {
            throw new SQLException(
                  new StringBuffer().append("the length of ").append(
                        info.rawForExpression).append(" expression is over 220 bytes limitation.").
                  toString(),
                  "Data exception", 139264);
         }
         ByteUtils.copyInto(forBytes, cdxHeader, (4 * 4) + 220);
      }
      RS.writeBuffers(0, cdxHeader, CDXNode.newNodeBuffer(3, 0, -1, -1));
   }

   /**
    * The filter expression is evaluated first and must yield a Boolean. A false result skips the
    * record and returns false. Otherwise the key value goes in through node.insertValue, and the
    * node is flushed after every entry. Compare insert, which uses addValue.
    */
   protected synchronized boolean addEntry(Header header, int aRecordNumber, String aEncoding)
         throws SQLException
   {
      Object forExpression = header.forExpression;
      if (forExpression != null)
      {
         if (!((Boolean) ValueOperations.getValueAt(forExpression, 602, aEncoding)).booleanValue())
         {
            return false;
         }
      }
      Object obj = ValueOperations.getValueAt(header.keyExpression, 602, aEncoding);
      boolean l = header.node.insertValue(obj, aRecordNumber, aEncoding);
      header.node.flush();
      return l;
   }

   protected static final int dropIndex(DBFShareTable table, String aTableName, String f,
         ObjectList aIndices, int aStoreEncryption, int aBlockSize) throws SQLException
   {
      // The first byte of the data file is read as unsigned, and 0xF5 forces CDX handling.
      // Otherwise the CDX state comes from bit 0 of byte 28.
      short memo = ByteUtils.unsignedByte(table.getDataFile().readByteAt(0L));
      boolean isCDX = (table.getDataFile().readByteAt(28L) & 1) != 0;
      switch (memo)
      {
      case 0x30:
         break;
      case 0xF5:
         isCDX = true;
         break;
      }
      ObjectList c = ObjectList.createList(5);
      // With no file name and no index names, every index file of the table is collected for
      // deletion. One index name maps to NAME.IDX, and several map to the table's CDX.
      if (f == null)
      {
         if (aIndices == null)
         {
            DBFTable.collectTableFiles(c, table, isCDX, aStoreEncryption, aBlockSize, true);
         }
         else if (aIndices.size() == 1)
         {
            f = new StringBuffer().append((String) aIndices.get(0)).append(".IDX").toString();
         }
         else
         {
            f = new StringBuffer().append(aTableName).append(".CDX").toString();
         }
      }
      else
      {
         if ((f.length() < 5) ? true : f.charAt(f.length() - 4) != '.')
         {
            if (aIndices.size() == 1)
            {
               f = new StringBuffer().append(f).append(".IDX").toString();
            }
            else
            {
               f = new StringBuffer().append(f).append(".CDX").toString();
            }
         }
      }
      if (f != null)
      {
         DbFile indexFile = table.getFileInfo().sibling(f);
         if (!indexFile.exists())
         {
            throw new SQLException(
                  new StringBuffer().append("Failed to drop index from ").append(indexFile).append(
                        " because it doesn't exist.").toString(),
                  "System errors", 393216);
         }
         // Dropping single tags from a named file is refused, so a file name together with index
         // names always throws.
         if (aIndices != null)
         {
            throw new SQLException(
                  "Now DBF can't remove one index name from an compound index file",
                  "System errors", 393216);
         }
         c.append(indexFile);
      }
      for (int i = 0; i < c.size(); i++)
      {
         DbFile.delete((DbFile) c.get(i));
      }
      // Bit 0 of byte 28 is cleared only when the table-named CDX no longer exists as a file.
      if (isCDX)
      {
         DbFile dbcCDX = table.getFileInfo().sibling(
               new StringBuffer().append(aTableName).append(".CDX").toString());
         if (!dbcCDX.isFile())
         {
            byte flags = table.getDataFile().readByteAt(28L);
            if ((flags & 0x01) != 0)
            {
               table.getDataFile().writeByte(28L, (flags & 0xFE));
            }
         }
      }
      // Prunes the INDICES list after the deletions. The return value is the number of files
      // deleted.
      DBFTable.removeStaleIndexes(table.getFileInfo().siblingWithExtension(INDICES_NAME, true));
      return c.size();
   }

   /**
    * Releases the stores if the object is garbage-collected without an explicit release.
    */
   protected void finalize() throws SQLException
   {
      release();
   }

   /**
    * Returns the first extension sibling of the table that exists as a file, or null if there is
    * none. With the flag set, the search starts at CDX; otherwise it starts at IDX.
    */
   protected static final DbFile findIndexFile(DbFile aTable, boolean gacNotInstalled)
   {
      DbFile indexFile = null;
      if (gacNotInstalled)
      {
         for (int extensionIndex = 0; extensionIndex < INDEX_EXTENSIONS.length; extensionIndex++)
         {
            DbFile startPos = aTable.siblingWithExtension(INDEX_EXTENSIONS[extensionIndex], true);
            if (startPos.isFile())
            {
               return startPos;
            }
         }
      }
      else
      {
         for (int extensionIndex = INDEX_EXTENSIONS.length - 1; extensionIndex >= 0; extensionIndex--)
         {
            DbFile startPos = aTable.siblingWithExtension(INDEX_EXTENSIONS[extensionIndex], true);
            if (startPos.isFile())
            {
               return startPos;
            }
         }
      }
      return null;
   }

   /**
    * Fills the zero-based slots of DatabaseMetaData.getIndexInfo columns: NON_UNIQUE,
    * INDEX_QUALIFIER (the file path), INDEX_NAME, TYPE, ORDINAL_POSITION, COLUMN_NAME, ASC_OR_DESC
    * and FILTER_CONDITION. Types 1 and 4 are reported as unique.
    */
   private static final Object[] getIndexInfoRow(Header header)
   {
      Object[] row = new Object[14];
      row[3] = new Boolean((header.indexType != 1) ? (header.indexType != 4) : false);
      row[4] = header.dbfIndex.indexFiles[header.slotIndex].toString();
      row[5] = header.indexName;
      row[6] = new Short(DatabaseMetaData.tableIndexOther);
      row[7] = new Short((short) header.ordinalPosition);
      row[8] = header.rawKeyExpression;
      row[9] = header.descendingFlag ? "D" : "A";
      row[12] = header.rawForExpression;
      return row;
   }

   /**
    * Matching ignores case, and DCX also counts as CDX. Null gives NONE, and any other text gives
    * AUTO.
    */
   private static final int indexTypeOf(String aName)
   {
      if ("CDX".equalsIgnoreCase(aName) || "DCX".equalsIgnoreCase(aName))
      {
         return INDEX_TYPE_CDX;
      }
      else if ("IDX".equalsIgnoreCase(aName))
      {
         return INDEX_TYPE_IDX;
      }
      else if ("MDX".equalsIgnoreCase(aName))
      {
         return INDEX_TYPE_MDX;
      }
      else if ("NDX".equalsIgnoreCase(aName))
      {
         return INDEX_TYPE_NDX;
      }
      else if ("NTX".equalsIgnoreCase(aName))
      {
         return INDEX_TYPE_NTX;
      }
      else if (aName == null)
      {
         return INDEX_TYPE_NONE;
      }
      else
      {
         return INDEX_TYPE_AUTO;
      }
   }

   /**
    * Returns null when the table has no index files, so callers must handle having no index.
    */
   protected static final DBFIndex open(DBFShareTable table, ObjectList aExecContext,
         IntHashMap memoryIndexHeaders, int mode, int aStoreEncryption, int aBlockSize,
         boolean primary, String aEncoding) throws SQLException
   {
      ObjectList c = ObjectList.createList(3);
      DBFTable.collectTableFiles(c, table, primary, aStoreEncryption, aBlockSize, false);
      if (c.size() == 0)
      {
         return null;
      }
      DbFile[] cArray = new DbFile[c.size()];
      c.copyTo(cArray);
      return new DBFIndex(table, aExecContext, memoryIndexHeaders, cArray, mode,
            aStoreEncryption, aBlockSize, aEncoding);
   }

   /**
    * Column 3 returns a full info row for every header. Column 4 returns six-slot rows holding the
    * key expression, ordinal position and name, only for type-4 headers. Any other column throws,
    * but only when at least one header exists.
    */
   protected ObjectList getIndexInfo(int column) throws SQLException
   {
      ObjectList rc = ObjectList.createList();
      for (int fileIndex = 0; fileIndex < this.headers.length; fileIndex++)
      {
         for (int aHeaderIndex = 0; aHeaderIndex < this.headers[fileIndex].length; aHeaderIndex++)
         {
            switch (column)
            {
            case 3:
               rc.append(getIndexInfoRow(this.headers[fileIndex][aHeaderIndex]));
               break;
            case 4:
               if (this.headers[fileIndex][aHeaderIndex].indexType == 4)
               {
                  Object[] nameRow = new Object[6];
                  nameRow[3] = this.headers[fileIndex][aHeaderIndex].rawKeyExpression;
                  nameRow[4] = new Short((short) this.headers[fileIndex][aHeaderIndex].ordinalPosition);
                  nameRow[5] = this.headers[fileIndex][aHeaderIndex].indexName;
                  rc.append(nameRow);
               }
               break;
            default:
               throw new SQLException(
                     new StringBuffer().append("Internal Error in getIndexInfo: ").append(column).
                     toString());
            }
         }
      }
      return rc;
   }

   /**
    * Character types return 0 so that createIndex falls back to estimating the length. Types not
    * listed throw.
    */
   private static final int keyLengthOf(int type, int indexType) throws SQLException
   {
      switch (type)
      {
      case Types.BIT:
         return 1;
      case Types.TINYINT:
      case Types.BIGINT:
      case Types.INTEGER:
      case Types.SMALLINT:
         return 4;
      case Types.LONGVARCHAR:
      case Types.CHAR:
      case Types.VARCHAR:
            return 0;
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.FLOAT:
      case Types.REAL:
      case Types.DOUBLE:
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
         return 8;
      default:
         throw new SQLException(
               new StringBuffer().append("Failed to get key length for data type: ").append(
                     type).append(".").toString(),
               "Data exception", 139264);
      }
   }

   /**
    * Combines the file count, each file's hash and each non-null key expression's hash, each cut
    * to its low 16 bits by the char cast and followed by '&'. The result is buf.hashCode().
    */
   protected int indexHash()
   {
      CharBuilder buf = new CharBuilder(1000);
      buf.appendChar((char) this.indexFiles.length);
      buf.appendChar('&');
      for (int aIndexFileIndex = 0; aIndexFileIndex < this.indexFiles.length; aIndexFileIndex++)
      {
         buf.appendChar((char) this.indexFiles[aIndexFileIndex].hashCode());
         buf.appendChar('&');
      }
      for (int aIndexFileIndex = 0; aIndexFileIndex < this.headers.length; aIndexFileIndex++)
      {
         for (int aHeaderIndex = 0; aHeaderIndex < this.headers[aIndexFileIndex].length; aHeaderIndex++)
         {
            if (this.headers[aIndexFileIndex][aHeaderIndex].keyExpression != null)
            {
               buf.appendChar((char) this.headers[aIndexFileIndex][aHeaderIndex].keyExpression.hashCode());
               buf.appendChar('&');
            }
         }
      }
      return buf.hashCode();
   }

   /**
    * Same filter and key handling as addEntry, but the key is added through node.addValue and the
    * node is flushed afterwards.
    */
   public synchronized boolean insert(Header header, int aRecordNumber, String aEncoding) throws SQLException
   {
      Object forExpression = header.forExpression;
      if (forExpression != null)
      {
         if (!((Boolean) ValueOperations.getValueAt(forExpression, 602, aEncoding)).booleanValue())
         {
            return false;
         }
      }
      Object obj = ValueOperations.getValueAt(header.keyExpression, 602, aEncoding);
      boolean l = header.node.addValue(obj, aRecordNumber, aEncoding);
      header.node.flush();
      return l;
   }

   /**
    * A command-line helper that registers existing index files in a table's INDICES list. It needs
    * at least three arguments, and encryption 256 and block size 500 are fixed.
    */
   public static void main(String[] args)
   {
      try
      {
         int storeEncryption = 256,
               blockSize = 500;
         switch (args.length)
         {
            case 1:
            case 0:
            case 2:
               System.out.println("Use it to supply existent index files");
               System.out.println(
                     "Useage: java com.valsalia.sql.dbf.DBFIndex dbfTablePath tableName indexFileFullName1 [indexFileFullName2 ...]");
               System.out.println(
                     "An example: java com.valsalia.sql.dbf.DBFIndex dbffiles test1 fff1.idx sss.cdx");
               break;
            default:
            {
               DbFile fileInfo = new DbFile(new File(args[0]), args[1], "DBF", true);
               if (!fileInfo.isFile())
               {
                  throw new SQLException(
                        new StringBuffer().append(fileInfo).append(
                              " doesn't exist or isn't a file.").toString(),
                        "Invalid cursor name", 212992);
               }
               DbFile fileInfo1 = fileInfo.siblingWithExtension(INDICES_NAME, true);
               int supplyedIndices = 0;
               for (int i = 2; i < args.length; i++)
               {
                  // Each name is resolved against the INDICES file's directory. Missing files get
                  // a warning and are skipped; they do not stop the run.
                  File f = new File(fileInfo1.getParentDir(), args[i]);
                  if (f.exists())
                  {
                     supplyedIndices += DBFTable.addIndexFile(fileInfo1, args[i], storeEncryption, blockSize);
                     System.out.println(new StringBuffer().append("Succeeded in supply ").append(f).
                           append(" for ").append(fileInfo).append(".").toString());
                  }
                  else
                  {
                     System.out.println(new StringBuffer().append("A warning: ").append(
                           f).append(" doesn't exist.").toString());
                  }
               }
            }
         }
      }
      catch (Exception e)
      {
         System.out.println(e.toString());
      }
   }

   protected static final int reindex(DBFShareTable table, String aTableName,
         ObjectList aFileNames, int mode, int aStoreEncryption, int aBlockSize, String aEncoding)
         throws SQLException
   {
      // With no index files, a whole-table reindex returns 0, while a request for specific file
      // names throws.
      DBFIndex dbcIndex = table.openIndex(aBlockSize);
      if ((dbcIndex == null) ? true : dbcIndex.indexFiles.length == 0)
      {
         if (aFileNames == null)
         {
            return 0;
         }
         else
         {
            throw new SQLException(
                  new StringBuffer().append("Failed to reindex ").append(aTableName).append(
                        " because it hasn't any index files.").toString(),
                  "System errors", 393216);
         }
      }
      int[] indexFileIndices;
      DbFile[] indexFilesToReindex;
      if (aFileNames == null)
      {
         indexFileIndices = new int[dbcIndex.indexFiles.length];
         indexFilesToReindex = new DbFile[indexFileIndices.length];
         for (int indexisInitializer = 0; indexisInitializer < indexFileIndices.length;
         indexisInitializer++)
         {
            indexFileIndices[indexisInitializer] = indexisInitializer;
            indexFilesToReindex[indexisInitializer] = dbcIndex.indexFiles[indexisInitializer];
         }
      }
      else
      {
         indexFileIndices = new int[aFileNames.size()];
         indexFilesToReindex = new DbFile[indexFileIndices.length];
         for (int aFileIndex = 0; aFileIndex < aFileNames.size(); aFileIndex++)
         {
            int fileIndex;
            for (fileIndex = 0; fileIndex < dbcIndex.indexFiles.length; fileIndex++)
            {
               // Names are compared case-insensitively as full paths, each resolved in the
               // directory of the candidate file. The first match fills the slot, and a name with
               // no match throws.
               if (dbcIndex.indexFiles[fileIndex].toString().equalsIgnoreCase(
                     new File(dbcIndex.indexFiles[fileIndex].getParentDir(),
                           (String) aFileNames.get(aFileIndex)).
                     toString()))
               {
                  indexFileIndices[aFileIndex] = fileIndex;
                  indexFilesToReindex[aFileIndex] = dbcIndex.indexFiles[fileIndex];
                  break;
               }
            }
            if (fileIndex >= dbcIndex.indexFiles.length)
            {
               throw new SQLException(
                     new StringBuffer().append("Failed to reindex ").append(
                           aFileNames.get(aFileIndex)).append(
                           " because it isn't an index file of ").append(
                           aTableName).append(".").toString(),
                     "System errors", 393216);
            }
         }
      }
      // The access range is narrowed and the access mode raised before the files are cleared and
      // rebuilt. The original range is restored only after table.reindex succeeds.
      table.updateRange(mode, 0);
      table.upgradeAccessMode(0);
      dbcIndex.writeIndexes(aTableName, indexFileIndices, aStoreEncryption, aEncoding);
      table.reindex(indexFilesToReindex, aStoreEncryption, aBlockSize);
      table.updateRange(0, mode);
      return indexFileIndices.length;
   }

   /**
    * Applies the new mode to every open store, in slot order.
    */
   protected synchronized void setLockState(int aNewState) throws SQLException
   {
      for (int i = 0; i < indexFiles.length; i++)
      {
         this.indexStores[i].setMode(aNewState);
      }
   }

   /**
    * Each selected slot with headers is truncated to zero length and rewritten with an empty
    * layout chosen by the class of its first header, never marked primary. Slots with no headers,
    * such as NDX, are left untouched.
    */
   protected final int writeIndexes(String aTableName, int[] indexFileIndices, int aStoreEncryption,
         String aEncoding) throws SQLException
   {
      for (int n = 0; n < indexFileIndices.length; n++)
      {
         int indexFileIndex = indexFileIndices[n];
         if ((this.headers[indexFileIndex].length > 0))
         {
            this.indexStores[indexFileIndex].setLength(0);
            if (this.headers[indexFileIndex][0] instanceof NTXHeader)
            {
               writeNtxIndexHeader(this.indexStores[indexFileIndex], aTableName, false,
                     this.headers[indexFileIndex][0],
                     ((NTXHeader) this.headers[indexFileIndex][0]).maxItems,
                     aEncoding);
            }
            else if (this.headers[indexFileIndex][0] instanceof MDXHeader)
            {
               writeIndexFileHeader(this.indexStores[indexFileIndex], aTableName, false,
                     this.headers[indexFileIndex],
                     aEncoding);
            }
            else if (this.headers[indexFileIndex][0] instanceof CDXHeader)
            {
               // A named CDX header means a compound file, so the whole tag set is rewritten. An
               // unnamed one gets a single header at its own position.
               if (this.headers[indexFileIndex][0].indexName != null)
               {
                  writeCompoundIndexFile(this.indexFiles[indexFileIndex],
                        this.indexStores[indexFileIndex], false,
                        this.headers[indexFileIndex],
                        aEncoding);
               }
               else
               {
                  writeIndexHeader(this.indexStores[indexFileIndex], false, this.headers[indexFileIndex][0],
                        false,
                        aEncoding);
               }
            }
            else if (this.headers[indexFileIndex][0] instanceof IDXHeader)
            {
               writeMdxIndexHeader(this.indexStores[indexFileIndex], false,
                     this.headers[indexFileIndex][0],
                     aStoreEncryption, aEncoding);
            }
         }
      }
      return indexFileIndices.length;
   }
}
