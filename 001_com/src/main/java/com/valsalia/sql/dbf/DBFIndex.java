/*
 * Manages the index files attached to a DBF table. It opens the CDX, IDX, MDX, NDX and NTX files
 * registered for a table, creates new empty index files with their header pages, drops them, and
 * keeps the table's .INDICES registry in step. open gathers file names from that registry, or from
 * a file named after the table, and the constructor loads each file's tags into nodesByKey and
 * fileNodes, which insert, remove, collectNodes and flushNodes then use. createIndex picks a file
 * name and format, writes the empty layout, registers the file and asks the ShareTable to reindex
 * it. dropIndex deletes files and clears bit 0 of data-file byte 28 when no table-named .CDX is
 * left.
 */
package com.valsalia.sql.dbf;

import com.valsalia.expression.CellValue;
import com.valsalia.expression.CloneableValue;
import com.valsalia.expression.ValueUtils;
import com.valsalia.storage.Storage;
import com.valsalia.time.ByteCodec;
import com.valsalia.time.CharsetCodec;
import com.valsalia.time.DateUtil;
import com.valsalia.sql.ColumnMetaData;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * ("Used internally") represents a set of index data corresponding to rows
 * in a DBF database file.
 * <p>
 */
public class DBFIndex {

  /* Index types requested on creation. */
  protected static final int MDX_TYPE=4, IDX_TYPE=1, AUTO_TYPE=0;

  /* Index file types. */
  protected static final int NDX_TYPE=0, IDX_FILE_TYPE=1, CDX_TYPE=2,
                             UNKNOWN_TYPE=3, MDX_FILE_TYPE=4, NTX_TYPE=5,
                             GENERIC_TYPE=6;

  /**
   * The order matters to findIndexFile, which probes these suffixes front to back or back to front
   * and takes the first file that exists.
   */
  private static final String[] INDEX_EXTENSIONS={".CDX", ".MDX", ".NTX", ".NDX", ".IDX"};
  private static final String INDICES_SUFFIX=".INDICES";
  private static final String INDEX_FILES_COLUMN="INDEXFILES";

  /**
   * Holds every tag of every opened file in one map, keyed by ValueUtils.hashString of the tag's
   * key value; a later tag with an equal hash replaces an earlier one.
   */
  private transient Hashtable nodesByKey=null;
  /**
   * Parallel to indexFiles: a Node[] for CDX and MDX files (several tags each), a single Node for
   * IDX and NTX files, or null when nothing was loaded; flushNodes depends on this shape.
   */
  private transient Object[] fileNodes=null;

  /**
   * Parallel to indexFiles; close sets each slot and then the array to null.
   */
  protected Storage[] handles=null;
  protected File[] indexFiles=null;

  /* Opens the given index files and registers their tags. */
  protected DBFIndex(ShareTable shareTable, File[] indexFiles, int order, String codePage) throws SQLException {
    // The four arrays share one index per file, so slot i of handles, fileNodes and indexFiles
    // always describes the same file.
    this.indexFiles = indexFiles;
    handles = new Storage[indexFiles.length];
    nodesByKey = new Hashtable(20);
    fileNodes = new Object[indexFiles.length];

    int i;
    ArrayList successedFiles=new ArrayList(10);
    ArrayList failedFiles=new ArrayList(10);

    // A handle is opened for every file, but a file whose suffix matches none of the checks below
    // gets no nodes, so its fileNodes slot stays null and none of its tags are registered.
    for (i=0; i<indexFiles.length; i++) {
      handles[i] = Storage.open(indexFiles[i], order);
      Node[] nodes=null;

      if (isCdxOrIdx(indexFiles[i]))
        nodes=CDXHeader.loadNodes(this, i, codePage);
      else if (isMdxOrNdx(indexFiles[i]))
        nodes=MDXHeader.openTags(this, i, codePage);
      else if (isNtx(indexFiles[i]))
        nodes=NTXHeader.createNodes(this, i, codePage);

      if (nodes==null || nodes.length==0) {
        fileNodes[i] = null;
        continue;
      } else {
        // CDX and MDX files can hold several tags, so the whole array is kept; IDX and NTX files
        // hold one tag, so only nodes[0] is stored.
        if (nodes[0] instanceof CDXNode || nodes[0] instanceof MDXNode)
          fileNodes[i] = nodes;
        else if (nodes[0] instanceof IDXNode || nodes[0] instanceof NTXNode)
          fileNodes[i] = nodes[0];
        else
          fileNodes[i] = null;
      }

      // Each tag's key value is bound to the table through setRowValues before it is registered; a
      // tag whose binding throws is printed and left out of nodesByKey, while its file handle
      // stays open.
      for (int j=0; j<nodes.length; j++) {
        try {
          Object key=nodes[j].createValue();
          shareTable.setRowValues(key, nodes[j].toObject(), nodes[j], shareTable.getCodePage());
          nodesByKey.put(ValueUtils.hashString(key), nodes[j]);
        } catch (Exception e) {
          System.out.println(e.toString());
        }
      }
    }
  }

  /**
   * Wraps an already open handle for one file and leaves nodesByKey and fileNodes unset;
   * writeCompoundIndex uses it only as the owner of a CDXHeader while it writes the default tag.
   */
  private DBFIndex(File theString, Storage handle) {
    indexFiles = new File[1];
    handles = new Storage[indexFiles.length];

    indexFiles[0] = theString;
    handles[0] = handle;
  }

  /* Registers a real file name of index file. */
  private static final int registerIndexFile(File indicesFile, String file) throws SQLException {
    // Returns 1 when the indices file had to be created and 0 when it already existed, so callers
    // can add the result to their own modification count.
    int modifyCount=0;
    DBFTable indicesTable;
    ColumnMetaData indexfilesColumn;

    // An existing registry must have an INDEXFILES column of class java.lang.String, or the call
    // fails before any row is written.
    if (indicesFile.exists()) {
      indicesTable = new DBFTable(indicesFile, 3, null, 0, true, false);
      indexfilesColumn = indicesTable.getColumn(INDEX_FILES_COLUMN);

      if (indexfilesColumn==null) {
        throw new SQLException("Failed to find a "+INDEX_FILES_COLUMN+" column in "+indicesFile.getName()+".", "Data exception", 139264);
      } else if (!indexfilesColumn.getClassName().equals("java.lang.String")) {
        throw new SQLException(INDEX_FILES_COLUMN+" column of "+indicesFile.getName()+" had a error data type.", "Data exception", 139264);
      }
    } else {
      /* Create the indicesFile file. */
      Object[] column=new Object[5];
      // Elements 3 and 4 of the column description stay null.
      column[0]=INDEX_FILES_COLUMN; /* column name */
      column[1]=new Integer(1); /* column type */
      column[2]=new Integer(50); /* column length */

      ArrayList columns=new ArrayList(1);
      columns.add(column);

      // The new table is created and released first, then reopened with the same arguments as the
      // existing-file branch, so the row insertion below runs the same way in both cases.
      indicesTable = new DBFTable(indicesFile, 1, null, 0, false, false);
      DBFTable.createTable(indicesTable, columns, (short)48, (short)64, null);
      /* Close and reopen it. */
      indicesTable.release();
      indicesTable = null;
      indicesTable = new DBFTable(indicesFile, 3, null, 0, true, false);
      indexfilesColumn = indicesTable.getColumn(INDEX_FILES_COLUMN);

      modifyCount++;
    }

    // insertRow takes parallel arrays of field numbers and values. Duplicates are not checked
    // here; collectIndexFiles later deletes rows naming a file it has already collected.
    int[] cols=new int[1];
    String[] values=new String[1];
    cols[0]=indexfilesColumn.getFieldNumber();
    values[0]=file;

    indicesTable.insertRow(cols, values);
    indicesTable.release();
    indicesTable = null;

    return modifyCount;
  }

  /** Closes this index file. */
  protected synchronized void close() throws SQLException {
    // Each handle is closed and its slot nulled, and the arrays are then dropped, so a second call
    // (for example from finalize) does nothing.
    if (null!=handles) {
      for (int i=0; i<handles.length; i++) {
        if (null!=handles[i]) {
          handles[i].close();
          handles[i] = null;
        }
      }

      handles = null;
      indexFiles = null;
    }
  }

  /**
   * indexNames entries are either a String tag name or an Object[] of name and Integer key length.
   * exprs entries are Object[] holding the key expression at 0, a primary or unique marker at 1, a
   * descending marker at 2 and a filter at 3. Returns 1 for the new file, plus 1 if the indices
   * registry was created.
   */
  protected static final int createIndex(DBFTable table, boolean compound, int type, String txtExtension, String file, boolean unique, ArrayList indexNames, ArrayList exprs, String codePage) throws SQLException {
    // Both lists are read by position, so a count mismatch is rejected up front, and the message
    // reports how many entries are missing on the shorter side.
    if (indexNames.size() != exprs.size()) {
      if (indexNames.size() > exprs.size())
        throw new SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(indexNames.size()-exprs.size())+" index expression.", "Data exception", 139264);
      else if (indexNames.size() < exprs.size())
        throw new SQLException("Create Index Grammar Error: indexName list must correspond to index expression list, but you had missed "+(exprs.size()-indexNames.size())+" indexName.", "Data exception", 139264);
    }

    int i;
    // The requested type values share numbers with the file-type values (MDX_TYPE and
    // MDX_FILE_TYPE are both 4, IDX_TYPE and IDX_FILE_TYPE both 1), so type moves from request to
    // file format inside one variable.
    if (null==file) { /* Try to use it as a file name. */
      if (indexNames.size()==1) {
        if (indexNames.get(0) instanceof String)
          file=(String)indexNames.get(0);
        else
          file=(String)((Object[])indexNames.get(0))[0];

        // A name counts as having a suffix only if it is at least five characters long with a dot
        // fourth from the end: "CUST.IDX" has one, while "CUST" and "X.ID" do not.
        if (file.length()<5 || file.charAt(file.length()-4)!='.') { /* No suffix. */
          // A bare name becomes TABLE.MDX or TABLE.NTX for those types, name plus txtExtension for
          // GENERIC, or name.IDX otherwise; AUTO only switches the type to GENERIC and leaves the
          // name bare.
          if (type==AUTO_TYPE)
            type = GENERIC_TYPE;
          else if (type==MDX_TYPE)
            file=new StringBuffer(String.valueOf(table.getName())).append(".MDX").toString();
          else if (type==NTX_TYPE)
            file=new StringBuffer(String.valueOf(table.getName())).append(".NTX").toString();
          else if (type==GENERIC_TYPE)
            file=new StringBuffer(String.valueOf(file)).append(txtExtension).toString();
          else {
            file=new StringBuffer(String.valueOf(file)).append(".IDX").toString();
            type=IDX_TYPE;
          }
        }
      } else {
        // With several tag names and no file, every tag goes into one file named after the table:
        // TABLE.MDX for MDX, otherwise TABLE.CDX. For a table CUST and tags A and B this gives
        // CUST.CDX.
        if (type==MDX_TYPE)
          file=new StringBuffer(String.valueOf(table.getName())).append(".MDX").toString();
        else {
          file=new StringBuffer(String.valueOf(table.getName())).append(".CDX").toString();
          type=CDX_TYPE;
        }
      }
    } else {
      if (file.length()<5 || file.charAt(file.length()-4)!='.') { /* No suffix. */
        if (type==AUTO_TYPE)
          type = GENERIC_TYPE;
        else if (type==MDX_TYPE)
          file=new StringBuffer(String.valueOf(table.getName())).append(".MDX").toString();
        else if (type==NTX_TYPE)
          file=new StringBuffer(String.valueOf(table.getName())).append(".NTX").toString();
        else if (type==GENERIC_TYPE)
          file=new StringBuffer(String.valueOf(file)).append(txtExtension).toString();
        else {
          // For an explicit bare file name, the fallback depends on the tag count: one tag gives
          // an .IDX file, several give a .CDX file.
          if (indexNames.size()==1) {
            file=new StringBuffer(String.valueOf(file)).append(".IDX").toString();
            type=IDX_TYPE;
          } else {
            file=new StringBuffer(String.valueOf(file)).append(".CDX").toString();
            type=CDX_TYPE;
          }
        }
      }
    }

    ShareTable shareTable=table.shareTable();
    // resolveIndexFile fails if the name leads outside the table's directory, and an existing file
    // is never overwritten.
    File indexFile=resolveIndexFile(shareTable.getFile().getParent(), file);

    if (indexFile.exists())
      throw new SQLException("Failed to create index "+indexFile+" because it exists.", "Index already exists", 274193);

    // GENERIC is resolved from the final suffix; .NDX maps to MDX_TYPE as well, and any other
    // suffix leaves the type GENERIC.
    if (type==GENERIC_TYPE) {
      if (isNtx(indexFile))
        type=NTX_TYPE;
      else if (isMdxOrNdx(indexFile))
        type=MDX_TYPE;
      else if (file.toUpperCase().endsWith(".CDX"))
        type=CDX_TYPE;
      else if (file.toUpperCase().endsWith(".IDX"))
        type=IDX_TYPE;
    }

    try {
      ColumnMetaData co;
      Object[] expr;
      int[] keyLengths=new int[exprs.size()];
      int decimals=0;

      // Every key length is computed and checked before any file is written, so a rejected
      // expression leaves nothing on disk.
      for (i=0; i<keyLengths.length; i++) {
        Object tag=indexNames.get(i);
        expr=(Object[])exprs.get(i);
        // An explicit length given with the tag name is used as is.
        if (tag instanceof Object[])
          keyLengths[i]=((Integer)((Object[])tag)[1]).intValue();
        else { /* auto detect. */
          // The expression and its filter are bound to the table first, so that sqlTypeOf and
          // estimateLength can judge the expression's type and size.
          shareTable.setRowValues(expr[0], expr[3], null, shareTable.getCodePage());
          // getKeyLength gives 1 for BIT, 4 for the integer types, 8 for the decimal, floating and
          // date-time types, and 0 for character types.
          keyLengths[i]=getKeyLength(ValueUtils.sqlTypeOf(expr[0]), type);

          // For NTX, when the expression resolves to a column whose getType() is 2, that column's
          // size and precision replace the computed length and set decimals, which only
          // writeNtxFile receives.
          if (type==NTX_TYPE) {
            co=resolveColumn(expr[0]);
            if (co!=null && co.getType()==2) {
              keyLengths[i]=co.getSize();
              decimals=co.getPrecision();
            }
          }

          if (keyLengths[i]==0) { /* character key: estimate its length. */
            keyLengths[i]=ValueUtils.estimateLength(expr[0], 602);
          }
        }

        // The limit applies to explicit lengths too; for example an explicit 120 fails here.
        if (keyLengths[i]>100) {
          throw new SQLException("the length of "+expr[0]+" expression is "+keyLengths[i]+" and beyond 100 bytes limitation.", "Data exception", 139264);
        }
      }

      // NTX and IDX writers take only the first expression. Dispatch example: one tag, type IDX
      // and compound false reaches writeIdxFile, while two tags of any non-NTX, non-MDX type reach
      // writeCompoundIndex.
      if (type==NTX_TYPE) {
        writeNtxFile(indexFile, table.getName(), keyLengths[0], decimals, unique, (Object[])exprs.get(0), codePage);
      } else if (type==MDX_TYPE) {
        writeCdxFile(indexFile, table.getName(), keyLengths, unique, indexNames, exprs, codePage);
      } else if (type==CDX_TYPE || indexNames.size()>1) {
        writeCompoundIndex(indexFile, keyLengths, unique, indexNames, exprs, codePage);
      } else if (type==CDX_TYPE || compound) {
        writeCdxSingle(indexFile, keyLengths[0], unique, (Object[])exprs.get(0), codePage);
      } else {
        writeIdxFile(indexFile, keyLengths[0], unique, (Object[])exprs.get(0), codePage);
      }

      int modifyCount=1;
      // Bit 0 of data-file byte 28 is set for a CDX-type file or one named TABLE.CDX; the byte is
      // written only when the bit is still clear, and other bits are kept. dropIndex clears it
      // again.
      if (type==CDX_TYPE || file.equalsIgnoreCase(new StringBuffer(String.valueOf(table.getName())).append(".CDX").toString())) { /* The index file is compound. */
        i=shareTable.getDataFile().readByte(28);
        if ((i&0x01)==0) {
          i = i|0x01;
          shareTable.getDataFile().writeByte(28, i);
        }
      }

      // The first index created on a table returns 2 here: one for the index file and one for
      // creating TABLE.INDICES.
      modifyCount += registerIndexFile(getIndicesFile(shareTable.getFile().getParent(), table.getName()), file);

      /* Do reindex. */
      File[] files = new File[1];
      files[0] = indexFile;
      // The new file is written empty, so reindexing only this file fills it from the table's
      // existing rows.
      shareTable.reindex(files, codePage);
      return modifyCount;
    } catch (IOException e) {
      // I/O failures from the writers and the data-file access are reported as SQLException.
      throw new SQLException(e.toString(), "System errors", 393216);
    }
  }

  /**
   * Internal - creates compound index (.CDX) file.
   * <p>
   */
  private static final void writeCompoundIndex(File indexFile, int[] keyLengths, boolean unique, ArrayList tagNames, ArrayList exprs, String codePage) throws IOException, SQLException {
    // Layout: the default tag sits at offset 0 with its header ending at 1024, and tag i sits at
    // 1536*(i+1). With two tags the offsets are 1536 and 3072, and their end offsets are 2560 and
    // 4096.
    Storage handle=Storage.open(indexFile, 3);
    long tagOffset=0,endOffset;
    int i,j,defaultTagLength=10,actualLength;

    /* Create the default tag first. */
    writeCdxTag(handle, tagOffset, 1024L, defaultTagLength, unique, null, codePage);

    int[] tagOffsets=new int[keyLengths.length];
    for (i=0; i<keyLengths.length; i++) {
      tagOffset+=1536L;
      endOffset=tagOffset+1024L;
      tagOffsets[i]=(int)tagOffset;
      writeCdxTag(handle, tagOffset, endOffset, keyLengths[i], unique, (Object[])exprs.get(i), codePage);
    }

    // A CDXNode over the default tag at offset 0 maps each tag name to that tag's offset, which is
    // stored where a record number would go.
    CDXNode defaultTag=new CDXNode(new CDXHeader(new DBFIndex(indexFile, handle), 0, 0L, null, codePage));
    byte[] key=new byte[defaultTagLength]; /* Default tag's key. */

    for (i=0; i<keyLengths.length; i++) {
      Object tag=tagNames.get(i);
      byte[] tagName;

      if (tag instanceof String)
        tagName=CharsetCodec.encode(((String)tag).toUpperCase(), codePage);
      else
        tagName=CharsetCodec.encode(((String)((Object[])tag)[0]).toUpperCase(), codePage);

      // Names are upper-cased, encoded and cut to 10 bytes: "CUSTNAME_LONG" keeps "CUSTNAME_L".
      // Shorter names are zero-padded, which is needed because key is reused across iterations;
      // "ID" becomes I, D and eight zeros.
      actualLength=tagName.length<=defaultTagLength ? tagName.length : defaultTagLength;
      for (j=0; j<actualLength; j++)
        key[j]=tagName[j]; /* Copy tag name which was restricted in <defaultTagLength bytes. */
      for (j=actualLength; j<defaultTagLength; j++)
        key[j]=0;

      // Called the same way insert calls it, with the tag's offset as the record number.
      defaultTag.isDeletedAt(key, tagOffsets[i]);
    }

    // Used as a flush, as in insert, before the handle is closed.
    defaultTag.moveNext();
    handle.close();
  }

  private static final void writeCdxTag(Storage handle, long tagOffset, long endOffset, int keyLength, boolean unique, Object[] expr, String codePage) throws IOException, SQLException {
    // Bytes 0-3 hold endOffset, 4-11 are zero, 12-13 hold the key length, 14 the options and 15
    // the signature.
    byte[] buffer=new byte[1024]; /* Tag header page. */

    ByteCodec.writeLongLE(endOffset, buffer, 0, 4);
    ByteCodec.writeIntLE(0, buffer, 4, 4);
    ByteCodec.writeIntLE(0, buffer, 8, 4);
    ByteCodec.writeIntLE(keyLength, buffer, 12, 2); /* key length. */

    // The default tag (null expr) gets fixed option and signature bytes and no expression text.
    if (null==expr) { /* Default tag. */
      buffer[14]=(byte)0xe0; /* options. */
      buffer[15]=0x01; /* signature. */

      buffer[504]=0x01;
      buffer[506]=0x01;

      buffer[510]=0x01;
    } else {
      // Options start at 0x20. Bit 0x40 is added for every tag not at offset 0, so compound tags
      // get it and writeCdxSingle's tag does not. Example: offset 1536, not unique, primary
      // Boolean.TRUE and a filter gives 0x20|0x40|0x01|0x08 = 0x69.
      buffer[14]=0x20; /* options. */

      if (tagOffset!=0)
        buffer[14] |= 0x40;
      if (unique)
        buffer[14] |= 0x01;
      // A primary marker of Boolean.TRUE sets the same bit as unique; any other non-null marker
      // sets 0x04.
      if (expr[1]!=null) { /* Primary key. */
        if (expr[1] instanceof Boolean && ((Boolean)expr[1]).booleanValue())
          buffer[14] |= 0x01;
        else
          buffer[14] |= 0x04;
      }
      if (expr[3]!=null)
        buffer[14] |= 0x08;
      buffer[15]=0x01; /* signature. */

      // The literal is copied as 7 encoded bytes starting at offset 494.
      byte[] address=CharsetCodec.encode("MACHINE", codePage);
      ByteCodec.copy(address, 0, buffer, 494, 7);

      if (expr[2]!=null)
        buffer[502] |= 0x01; /* descendant. */

      byte[] bytes;
      byte[] filterBytes=null;
      // The key expression starts at 512, and offset 510 stores its length plus one, which is also
      // where the filter begins. For a 4-byte key, 510 holds 5 and the filter starts at 517.
      bytes=CharsetCodec.encode(expr[0].toString(), codePage);
      short filterOffset=0;

      // The expression must fit in bytes 512-1022 together with its filter, so the key alone may
      // take at most 511 bytes.
      if (bytes.length>511) {
        throw new SQLException("the length of "+expr[0]+" expression is over 511 bytes limitation.", "Data exception", 139264);
      }

      filterOffset=(short)(bytes.length+1);
      ByteCodec.writeIntLE(filterOffset, buffer, 510, 2); /* filter expression offset. */
      ByteCodec.copy(bytes, 0, buffer, 512, bytes.length); /* key expression. */

      if (expr[3]!=null) {
        filterBytes=CharsetCodec.encode(expr[3].toString(), codePage);

        // The filter may use what the key left over: with filterOffset 5, at most 506 bytes.
        if (filterBytes.length>511-filterOffset) {
          throw new SQLException("the length of "+expr[0]+" for "+expr[3]+" expression is over 510 bytes limitation.", "Data exception", 139264);
        }

        ByteCodec.copy(filterBytes, 0, buffer, 512+filterOffset, filterBytes.length);
        // Offset 506 holds the filter length plus one, and holds 1 when there is no filter.
        ByteCodec.writeIntLE((short)(filterBytes.length+1), buffer, 506, 2); /* filter expression length. */
      } else
        ByteCodec.writeIntLE((short)(1), buffer, 506, 2); /* filter expression length. */
    }

    // The values passed to buildHeaderPage are derived from the key length through
    // CDXNode.bitLength; the last argument is 4 when that result exceeds 4, otherwise 3.
    int totalInterimVolume=CDXNode.bitLength(keyLength);
    handle.writeTwo(tagOffset, buffer, CDXNode.buildHeaderPage(3, 0, 488, 0xffffffffL, 0xffffffffL, totalInterimVolume, totalInterimVolume>4 ? 4 : 3));
  }

  private static final void writeCdxSingle(File indexFile, int keyLength, boolean unique, Object[] expr, String codePage) throws IOException, SQLException {
    // A single tag at offset 0 with its header ending at 1024; since the offset is 0, option bit
    // 0x40 stays clear.
    Storage handle=Storage.open(indexFile, 3);
    writeCdxTag(handle, 0L, 1024L, keyLength, unique, expr, codePage);
    handle.close();
  }

  /**
   * Internal - creates an .MDX file holding one tag for each expression.
   * <p>
   */
  private static final void writeCdxFile(File indexFile, String tableName, int[] keyLengths, boolean unique, ArrayList tagNames, ArrayList exprs, String codePage) throws IOException, SQLException {
    // Writes the MDX layout: a 512-byte file header at page 0, tag entries from byte 512, zero
    // pages up to page 3, then a 2-page tag header and a 2-page node area for each tag.
    byte[] buffer=new byte[512]; /* Header page. */

    buffer[0]=0x02;
    Date nowDate=new Date(System.currentTimeMillis());
    // The year is stored as year mod 100 plus 100, so the byte always falls in 100..199; month and
    // day follow.
    ByteCodec.writeIntLE(DateUtil.year(nowDate).intValue()%100+100, buffer, 1, 1); /* year. */
    ByteCodec.writeIntLE(DateUtil.month(nowDate), buffer, 2, 1);
    ByteCodec.writeIntLE(DateUtil.dayOfMonth(nowDate), buffer, 3, 1); /* day. */

    byte[] bytes=CharsetCodec.encode(tableName, codePage);
    // At most 16 bytes of the encoded table name are kept.
    ByteCodec.copy(bytes, 0, buffer, 4, (bytes.length>16 ? 16 : bytes.length));

    int blockLength=512; /* Page length. */
    ByteCodec.writeIntLE(blockLength, buffer, 20, 2);

    int pairs=exprs.size();
    int entryLength=32, blocksEach=2;

    // Offset 22 holds the size of one tag block, 512*2 = 1024, and 26 the 32-byte entry size.
    ByteCodec.writeIntLE(blockLength*blocksEach, buffer, 22, 2);
    buffer[25]=0x30;
    ByteCodec.writeIntLE(entryLength, buffer, 26, 2);
    ByteCodec.writeIntLE(pairs, buffer, 28, 2); /* total index entries. */
    // Offset 32 holds the next free page: 4 header pages plus 2 meta and 2 node pages per tag.
    // With 3 tags that is 4+3*4 = 16, after meta pages 4, 6, 8 and node pages 10, 12, 14.
    ByteCodec.writeIntLE(4+pairs*(2+blocksEach), buffer, 32, 4);
    buffer[44]=buffer[1];
    buffer[45]=buffer[2];
    // The last-modified date repeats the creation bytes 1-3.
    buffer[46]=buffer[3]; /* Most recent modified date. */

    /* Write the head header. */
    Storage handle=Storage.open(indexFile, 3);
    long longOffset=0;
    // The header page is written before the buffer is cleared and reused for the tag entries.
    handle.write(longOffset, buffer);
    ByteCodec.clear(buffer);

    int j,shortOffset=32,meteOffset=4;
    // Node pages follow all meta pages: with n tags the first node page is 4+2n.
    int pairBlockOffset=meteOffset+(keyLengths.length*2);

    /* Tag entries. */
    buffer[17]=0x01;
    for (j=0; j<keyLengths.length; j++) {
      // After 15 entries (32+15*32 = 512) the full entry block is written to the next 512 bytes
      // and filling restarts at offset 0, so only the first entry block has byte 17 set.
      if (shortOffset>=buffer.length) {
        longOffset+=buffer.length;
        handle.write(longOffset, buffer);
        ByteCodec.clear(buffer);
        shortOffset=0;
      }

      // Each 32-byte entry holds the tag's meta page at +0, up to 11 name bytes at +4, 0x10 at +15
      // for character keys, 0x02 at +19 and the key type letter at +20.
      ByteCodec.writeIntLE(meteOffset, buffer, shortOffset, 4); /* page of the tag header. */

      Object tag=tagNames.get(j);
      byte[] tagName;

      if (tag instanceof String)
        tagName=CharsetCodec.encode(((String)tag).toUpperCase(), codePage);
      else
        tagName=CharsetCodec.encode(((String)((Object[])tag)[0]).toUpperCase(), codePage);

      ByteCodec.copy(tagName, 0, buffer, shortOffset+4, (tagName.length>11 ? 11 : tagName.length));

      int sqlType=ValueUtils.sqlTypeOf(((Object[])exprs.get(j))[0]);
      switch (sqlType) { /* data type. */
        case Types.LONGVARCHAR:case Types.CHAR:case Types.VARCHAR:
          buffer[shortOffset+15]=0x10;
          break;
        default:
          buffer[shortOffset+15]=0x00;
          break;
      }

      buffer[shortOffset+19]=0x02;

      byte keyType=(byte)'C';

      // The length handed to writeMdxTag is the computed key length for numeric keys, the explicit
      // or computed length for character keys, 8 for date-time keys and 10 for any other type.
      int pageBytes=10;
      switch (sqlType) { /* data type. */
        case Types.TINYINT:case Types.BIGINT:case Types.NUMERIC:case Types.DECIMAL:case Types.INTEGER:
        case Types.SMALLINT:case Types.FLOAT:case Types.REAL:case Types.DOUBLE:
          keyType=(byte)'N';pageBytes=keyLengths[j];break;
        case Types.LONGVARCHAR:case Types.CHAR:case Types.VARCHAR:
          keyType=(byte)'C';if (tag instanceof String) pageBytes=keyLengths[j]; else pageBytes=((Integer)((Object[])tag)[1]).intValue();break;
        case Types.DATE:case Types.TIME:case Types.TIMESTAMP:
          keyType=(byte)'D';pageBytes=8;break;
        default:
          break;
      }

      buffer[shortOffset+20]=keyType; /* key type. */

      shortOffset+=entryLength;

      // Each tag is written with fast set and two pages per block, and its pages are placed by the
      // page counters advanced below.
      writeMdxTag(handle, meteOffset, pairBlockOffset, blocksEach, blockLength, keyType, pageBytes, unique, (Object[])exprs.get(j), true, codePage);

      meteOffset += 2;
      pairBlockOffset += blocksEach;
    }

    // Writes the last, possibly partial, entry block after the last one flushed.
    long endOffset=longOffset+buffer.length;
    handle.write(endOffset, buffer); /* The last block. */

    ByteCodec.clear(buffer);

    // Zero pages are written at 512-byte steps until endOffset passes 1024. From 512 this writes
    // 1024 and 1536, so pages 0-3 exist before the first tag header at page 4.
    while (endOffset<=1024L) {
      endOffset+=512L;
      handle.write(endOffset, buffer);
    }

    handle.close();
  }

  /**
   * Internal - writes a tag header of an MDX file at page metaOffset and
   * its first node at page resOffset.
   */
  private static final void writeMdxTag(Storage indexFile, int metaOffset, int resOffset, int pages, int pageSize, byte keyType, int keyLength, boolean unique, Object[] expr, boolean fast, String codePage) throws SQLException {
    // The tag header spans two pages; with the 512-byte pages used here, the filter text at 762
    // still fits.
    byte[] nodeBlock=new byte[pageSize*2];

    ByteCodec.writeIntLE(resOffset, nodeBlock, 0, 4); /* Page of tag's first node. */

    // Byte 8 carries the flags: 0x10 always, 0x40 for unique or a Boolean.TRUE primary marker,
    // 0x08 for descending. Any other primary marker is rejected, and the check repeats for byte
    // 23.
    nodeBlock[8] |= 0x10;
    if (unique)
      nodeBlock[8] |= 0x40;
    if (expr[1]!=null) { /* Primary key. */
      if (expr[1] instanceof Boolean && ((Boolean)expr[1]).booleanValue())
        nodeBlock[8] |= 0x40; /* unique. */
      else {
        throw new SQLException("MDX and NDX index files can't support PRIMARY KEY", "Syntax error or access violation", 270337);
      }
    }
    if (expr[2]!=null)
      nodeBlock[8] |= 0x08; /* descendant. */

    nodeBlock[9] |= keyType; /* data type. */
    // Lengths over 100 are stored as 100.
    if (keyLength>100) keyLength=100;
    ByteCodec.writeIntLE(keyLength, nodeBlock, 12, 2); /* key length. */

    int keyBlock0;

    // The entry length is the key length rounded up to a multiple of 4, plus 4 when fast is set,
    // otherwise plus 8. Key length 10 gives 12, then 16, so (512*2-8)/16 = 63 keys fit per node.
    keyBlock0=keyLength/4*4;
    if (keyBlock0!=keyLength)
      keyBlock0 += 4;
    if (fast)
      keyBlock0 += 4;
    else
      keyBlock0 += 8;

    ByteCodec.writeIntLE((pageSize*pages-8)/keyBlock0, nodeBlock, 14, 2); /* keys per node. */
    ByteCodec.writeIntLE(keyBlock0, nodeBlock, 18, 2); /* key entry length. */

    if (unique)
      nodeBlock[23] |= 0x40;
    if (expr[1]!=null) { /* Primary key. */
      if (expr[1] instanceof Boolean && ((Boolean)expr[1]).booleanValue())
        nodeBlock[23] |= 0x40;
      else {
        throw new SQLException("MDX and NDX index files can't support PRIMARY KEY", "Syntax error or access violation", 270337);
      }
    }

    byte[] bytes;
    byte[] filterBytes=null;
    bytes=CharsetCodec.encode(expr[0].toString(), codePage);
    // The expression sits at 24; 24+220 ends just before the filter flag bytes 245 and 246.
    if (bytes.length>220) {
      throw new SQLException("the length of "+expr[0]+" expression is over 220 bytes limitation.", "Data exception", 139264);
    }

    ByteCodec.copy(bytes, 0, nodeBlock, 24, bytes.length); /* key expression. */

    if (expr[3]!=null) {
      filterBytes=CharsetCodec.encode(expr[3].toString(), codePage);
      if (filterBytes.length>262) {
        throw new SQLException("the length of "+expr[0]+" for "+expr[3]+" expression is over 262 bytes limitation.", "Data exception", 139264);
      }

      // When a filter is present, bytes 245 and 246 are set to 1 and the filter text is stored at
      // 762, up to 262 bytes.
      nodeBlock[245]=1;
      nodeBlock[246]=1;
      ByteCodec.copy(filterBytes, 0, nodeBlock, 762, filterBytes.length); /* filter expression. */
    }

    // Pages are numbered in pageSize units, so page metaOffset starts at metaOffset*pageSize.
    indexFile.write(metaOffset*pageSize, nodeBlock);
    // With 2 pages the header buffer already has node size, so it is only zeroed; otherwise a zero
    // buffer of pages*pageSize is made for the first node.
    if (pages==2)
      ByteCodec.clear(nodeBlock);
    else
      nodeBlock=new byte[pageSize*pages];

    indexFile.write(resOffset*pageSize, nodeBlock);
  }

  /* Internal - writes IDX format index file to "indexFile". */
  private static final void writeIdxFile(File indexFile, int keyLength, boolean unique, Object[] expr, String codePage) throws IOException, SQLException {
    // Bytes 0-3 give the root at 512, 4-7 hold -1, 8-11 hold 1024, 12-13 the key length, 14 the
    // options and 15 a fixed byte.
    byte[] buffer=new byte[512]; /* Idx header page unit. */

    ByteCodec.writeIntLE(512, buffer, 0, 4);
    ByteCodec.writeIntLE(-1, buffer, 4, 4);
    ByteCodec.writeIntLE(1024, buffer, 8, 4);
    ByteCodec.writeIntLE(keyLength, buffer, 12, 2); /* key length. */
    // Unique and a Boolean.TRUE primary marker share bit 0x01; any other primary marker sets 0x04
    // and a filter sets 0x08.
    if (unique)
      buffer[14] |= 0x01; /* unique index. */
    if (expr[1]!=null) { /* Primary key. */
      if (expr[1] instanceof Boolean && ((Boolean)expr[1]).booleanValue())
        buffer[14] |= 0x01;
      else
        buffer[14] |= 0x04;
    }
    if (expr[3]!=null) /* have a filter expression. */
      buffer[14] |= 0x08;

    buffer[15]=0x01;

    // The key text occupies 16-235 and the filter text 236-455, so each is limited to 220 bytes.
    byte[] bytes=CharsetCodec.encode(expr[0].toString(), codePage);

    if (bytes.length>220) {
      throw new SQLException("the length of "+expr[0]+" expression is over 220 bytes limitation.", "Data exception", 139264);
    }

    ByteCodec.copy(bytes, 0, buffer, 16, bytes.length); /* key expression/field name. */

    if (expr[3]!=null) { /* filter expression/field name. */
      bytes=CharsetCodec.encode(expr[3].toString(), codePage);

      if (bytes.length>220) {
        throw new SQLException("the length of "+expr[3]+" expression is over 220 bytes limitation.", "Data exception", 139264);
      }

      ByteCodec.copy(bytes, 0, buffer, 236, bytes.length);
    }

    // writeTwo stores the header and an empty root block built with both neighbour links set to
    // 0xffffffff.
    Storage handle=Storage.open(indexFile, 3);

    /* Create empty root. */
    handle.writeTwo(0L, buffer, IDXNode.buildBlockHeader(3, 0, 0xffffffffL, 0xffffffffL));
    handle.close();
  }

  /**
   * Internal - writes NTX format index file to "indexFile".
   * <p>
   */
  private static final void writeNtxFile(File indexFile, String tagName, int keyLength, int precision, boolean unique, Object[] expr, String codePage) throws IOException, SQLException {
    // Bytes 4-7 point at the first node at 1024, the page written empty at the end.
    byte[] buffer=new byte[1024];

    buffer[0]=6;
    buffer[2]=8;

    ByteCodec.writeIntLE(1024, buffer, 4, 4);
    // Each item is the key plus 8 bytes.
    ByteCodec.writeIntLE(keyLength+8, buffer, 12, 2); /* len of the item. */
    ByteCodec.writeIntLE(keyLength, buffer, 14, 2); /* key length. */
    ByteCodec.writeIntLE(precision, buffer, 16, 2); /* decimals. */

    // For key length 10: 1022/20 = 51, minus 1 = 50, halved gives 25, so 50 is stored as the
    // maximum and 25 as the half.
    int halfPage=(1022/(2+keyLength+8)-1)/2;
    ByteCodec.writeIntLE(halfPage<<1, buffer, 18, 2);
    ByteCodec.writeIntLE(halfPage, buffer, 20, 2);

    byte[] bytes;

    // The expression starts at 22 and may take up to 256 bytes, which ends exactly at flag byte
    // 278.
    bytes=CharsetCodec.encode(expr[0].toString(), codePage);
    if (bytes.length>256) {
      throw new SQLException("the length of "+expr[0]+" expression is over 256 bytes limitation.", "Data exception", 139264);
    }

    ByteCodec.copy(bytes, 0, buffer, 22, bytes.length); /* key expression. */

    // Byte 278 marks unique. A primary marker is checked only when unique is false, and anything
    // but Boolean.TRUE fails.
    if (unique)
      buffer[278]=(byte)1;
    else if (expr[1]!=null) { /* Primary key. */
      if (expr[1] instanceof Boolean && ((Boolean)expr[1]).booleanValue())
        buffer[278]=(byte)1;
      else
        throw new SQLException("NTX index files can't support PRIMARY KEY", "Syntax error or access violation", 270337);
    }

    Storage handle=Storage.open(indexFile, 3);
    handle.write(0L, buffer);
    ByteCodec.clear(buffer);
    // The second page is the empty first node the header points to.
    handle.write(buffer.length, buffer);
    handle.close();
  }

  /**
   * Returns false without touching the index when the tag's filter evaluates false, since such a
   * record was never indexed; otherwise the evaluated, encoded key and record number are passed to
   * parseRecord. Synchronized so that it and insert do not interleave on one index.
   */
  protected synchronized boolean remove(Object aNode, long recNo, String codePage) throws SQLException {
    Node node=(Node)aNode;

    Object keyValue=node.toObject(); /* filter expression. */
    if (keyValue!=null) {
      if (!((Boolean)ValueUtils.fetchValue(keyValue, 602, codePage)).booleanValue())
        return false;
    }

    // The key expression is evaluated against the current row, so the row must still hold the
    // values the entry was inserted with.
    boolean deleted=node.parseRecord(node.encodeValue(ValueUtils.fetchValue(node.createValue(), 602, codePage), codePage), (int)recNo);

    node.moveNext(); /* flush */
    return deleted;
  }

  /**
   * Deletes whole index files and returns how many files were deleted, including the indices
   * registry when every index is dropped.
   */
  protected static final int dropIndex(DBFTable table, String file, ArrayList indexNames) throws SQLException {
    ShareTable shareTable=table.shareTable();
    // Byte 0 is the data file signature. Signature 48 keeps the bit 0 flag from byte 28 as read,
    // 245 forces it true, and any other value also keeps it.
    short dataFileSignature=ByteCodec.toUnsigned(shareTable.getDataFile().readByte(0));
    boolean ascending=(shareTable.getDataFile().readByte(28)&0x01)!=0; /* structural compound index flag. */
    switch (dataFileSignature) {
      case 48:
        break;
      default:
        if (dataFileSignature==245)
          ascending=true;
        break;
    }

    ArrayList indexFiles=new ArrayList(5);

    if (null==file) {
      // With neither a file nor names, every registered file is dropped, and the registry itself
      // is added only when collectIndexFiles found it usable.
      if (null==indexNames) { /* Drop all indices. */
        File indicesFile=getIndicesFile(shareTable.getFile().getParent(), table.getName());
        if (collectIndexFiles(indexFiles, indicesFile, table.getName(), ascending))
          indexFiles.add(indicesFile);
      }
      else if (indexNames.size()==1)
        file=new StringBuffer(String.valueOf((String)indexNames.get(0))).append(".IDX").toString();
      else
        file=new StringBuffer(String.valueOf(table.getName())).append(".CDX").toString();
    } else {
      // A bare file name gets .IDX for one name and .CDX for several; with indexNames null the
      // name is used as given.
      if (indexNames!=null && (file.length()<5 || file.charAt(file.length()-4)!='.')) /* No suffix. */ {
        if (indexNames.size()==1)
          file=new StringBuffer(String.valueOf(file)).append(".IDX").toString();
        else
          file=new StringBuffer(String.valueOf(file)).append(".CDX").toString();
      }
    }

    // The file must exist. Whenever indexNames is non-null and a file was resolved, the call fails
    // after this check, so only whole files are dropped.
    if (null!=file) {
      File diskFile=resolveIndexFile(shareTable.getFile().getParent(), file);
      if (!diskFile.exists())
        throw new SQLException("Failed to drop index from "+diskFile+" because it doesn't exist.", "System errors", 393216);
      else if (indexNames!=null)
        throw new SQLException("Now DBF can't remove one indexname from an compound index file", "System errors", 393216);
      else
        indexFiles.add(diskFile);
    }

    for (int i=0; i<indexFiles.size(); i++) {
      DBFTable.deleteFile((File)indexFiles.get(i));
    }

    // Bit 0 of byte 28 is cleared only when the flag was set and no TABLE.CDX remains beside the
    // table, and only if it is still set.
    if (ascending && !new File(shareTable.getFile().getParent(), new StringBuffer(String.valueOf(table.getName())).append(".CDX").toString()).exists()) { /* No structural compound index file is left. */
      int i=shareTable.getDataFile().readByte(28);
      if ((i&0x01)!=0) {
        i=i&0xfe;
        shareTable.getDataFile().writeByte(28, i);
      }
    }

    // Rows naming files that no longer exist are deleted from the registry; the count it returns
    // is not used here.
    pruneMissingIndexes(getIndicesFile(shareTable.getFile().getParent(), table.getName()));

    return indexFiles.size();
  }

  protected void finalize() throws SQLException {
    close();
  }

  /**
   * Returns every registered tag across all files, in Hashtable order.
   */
  protected Object[] getNodes() {
    return nodesByKey.values().toArray();
  }

  /* Returns the index file for name in directory dir; it has to lie within dir. */
  private static final File resolveIndexFile(String dir, String name) throws SQLException {
    // A null dir makes File treat name as relative to the working directory, so the base is "." in
    // that case.
    File file=new File(dir, name);
    try {
      String base=new File(dir==null ? "." : dir).getCanonicalPath();
      // The trailing separator stops a sibling such as /data/tx/a.idx from passing as inside
      // /data/t.
      if (!base.endsWith(File.separator))
        base=base+File.separator;
      if (!file.getCanonicalPath().startsWith(base))
        throw new SQLException("Index file "+name+" isn't in the table directory.", "Data exception", 139264);
    } catch (IOException e) {
      throw new SQLException(e.toString(), "System errors", 393216);
    }
    return file;
  }

  /* Returns an used column description. */
  private static final ColumnMetaData resolveColumn(Object key) {
    // Unwraps CellValue sources recursively until a ColumnMetaData is found; any other value
    // yields null.
    if (key instanceof ColumnMetaData)
      return (ColumnMetaData)key;
    else if (key instanceof CellValue)
      return resolveColumn(((CellValue)key).getSource());
    else
      return null;
  }

  /* Looks for an existing index file named after the table, in the order of INDEX_EXTENSIONS or in reverse. */
  private static final File findIndexFile(String tablePath, String tableName, boolean normal) {
    File file=null;

    // normal probes .CDX, .MDX, .NTX, .NDX, .IDX in that order, otherwise in reverse; the first
    // existing file wins and null means none.
    if (normal)
      for (int i=0; i<INDEX_EXTENSIONS.length; i++) {
        file=new File(tablePath, new StringBuffer(String.valueOf(tableName)).append(INDEX_EXTENSIONS[i]).toString());
        if (file.exists())
          return file;
      }
    else
      for (int i=INDEX_EXTENSIONS.length-1; i>=0; i--) {
        file=new File(tablePath, new StringBuffer(String.valueOf(tableName)).append(INDEX_EXTENSIONS[i]).toString());
        if (file.exists())
          return file;
      }

    return null;
  }

  /**
   * Creates an object from the index files registered for a table.
   *
   * @param   shareTable  will be set at each index file handle.
   * @param   path  the directory of DBF database.
   * @param   order  the open mode of the index files.
   */
  protected static final DBFIndex open(ShareTable shareTable, String path, String fileName, int order, boolean descending, String codePage) throws SQLException {
    // Returns null when no index file is found, so callers can treat the table as unindexed.
    ArrayList indexFiles=new ArrayList(3);
    collectIndexFiles(indexFiles, getIndicesFile(path, fileName), fileName, descending);

    if (0==indexFiles.size())
      return null;
    else {
      File[] files = new File[indexFiles.size()];
      for (int i=0; i<files.length; i++) files[i] = (File)indexFiles.get(i);

      return new DBFIndex(shareTable, files, order, codePage);
    }
  }

  /* Returns related file with table corresponding to fileName. */
  protected static final File getIndicesFile(String path, String fileName) {
    // For table CUST this is CUST.INDICES in path.
    return new File(path, new StringBuffer(String.valueOf(fileName)).append(INDICES_SUFFIX).toString());
  }

  /* Returns serialized key length; 0 means it has to be estimated. */
  private static final int getKeyLength(int type, int idxType) throws SQLException {
    // idxType is not read. Any SQL type outside these cases fails, which stops createIndex before
    // a file is written.
    switch (type) {
      case Types.BIT:return 1;
      case Types.TINYINT:case Types.BIGINT:case Types.INTEGER:case Types.SMALLINT:return 4;
      case Types.LONGVARCHAR:case Types.CHAR:case Types.VARCHAR:return 0;
      case Types.NUMERIC:case Types.DECIMAL:case Types.FLOAT:case Types.REAL:case Types.DOUBLE:
      case Types.DATE:case Types.TIME:case Types.TIMESTAMP:return 8;
    }

    throw new SQLException("Failed to get key length for data type: "+type+".", "Data exception", 139264);
  }

  /**
   * Mirrors remove: a record whose filter evaluates false is skipped and false is returned;
   * otherwise its encoded key is added with the record number and the node is flushed.
   */
  public synchronized boolean insert(Object aNode, long recNo, String codePage) throws SQLException {
    Node node=(Node)aNode;

    Object keyValue=node.toObject(); /* filter expression. */
    if (keyValue!=null) {
      if (!((Boolean)ValueUtils.fetchValue(keyValue, 602, codePage)).booleanValue())
        return false;
    }

    boolean inserted=node.isDeletedAt(node.encodeValue(ValueUtils.fetchValue(node.createValue(), 602, codePage), codePage), (int)recNo);

    node.moveNext(); /* flush. */
    return inserted;
  }

  /**
   * The name is upper-cased before the suffix test, so .cdx and .idx match too.
   */
  private static final boolean isCdxOrIdx(File file) {
    String lowerCaseFileName=file.getName().toUpperCase();
    return lowerCaseFileName.endsWith(".CDX") || lowerCaseFileName.endsWith(".IDX");
  }

  /**
   * The lookup uses key exactly as given against the hashString keys the constructor stored; a
   * null key returns false.
   */
  protected boolean contains(Object key) throws SQLException {
    return key!=null && nodesByKey.get(key)!=null;
  }

  private static final boolean isMdxOrNdx(File file) {
    String lowerCaseFileName=file.getName().toUpperCase();
    return lowerCaseFileName.endsWith(".MDX") || lowerCaseFileName.endsWith(".NDX");
  }

  private static final boolean isNtx(File file) {
    String lowerCaseFileName=file.getName().toUpperCase();
    return lowerCaseFileName.endsWith(".NTX");
  }

  /**
   * Command-line tool that registers existing index files for a table. It needs a directory, a
   * table name and at least one index file name, and prints the usage text otherwise.
   */
  public static void main(String[] args) {
    try {
      switch (args.length) {
        case 0:
        case 1:
        case 2:
          System.out.println("Use it to supply existent index files");
          System.out.println("Useage: java com.valsalia.sql.dbf.DBFIndex dbfTablePath tableName indexFileFullName1 [indexFileFullName2 ...]");
          System.out.println("An example: java com.valsalia.sql.dbf.DBFIndex ../dbffiles test1 fff1.idx sss.cdx");
          break;
        default:
          String path=args[0];
          String tableName=args[1];

          // .DBF is appended when missing, so test1 and test1.DBF name the same table.
          if (!tableName.toUpperCase().endsWith(".DBF"))
            tableName=new StringBuffer(String.valueOf(tableName)).append(".DBF").toString();

          File dbfFile=new File(path, tableName);
          if (!dbfFile.exists())
            throw new SQLException(new StringBuffer(String.valueOf(String.valueOf(dbfFile))).append(" doesn't exist.").toString(), "Invalid cursor name", 212992);

          // The registry is named after the table without its extension, matching getIndicesFile
          // in open.
          tableName = ShareTable.stripExtension(dbfFile.getName());
          int modifyCount=0;

          File indicesFile=getIndicesFile(dbfFile.getParent(), tableName);
          // Index names are taken relative to the table's directory; missing files are reported
          // and skipped, and each existing one gets a row even if already listed.
          for (int i=2; i<args.length; i++) {
            File indexFile=new File(dbfFile.getParent(), args[i]);
            if (indexFile.exists()) {
              modifyCount += registerIndexFile(indicesFile, args[i]);
              System.out.println(new StringBuffer("Succeeded in supply ").append(indexFile).append(" for ").append(dbfFile).append(".").toString());
            } else
              System.out.println(new StringBuffer("A warning: ").append(indexFile).append(" doesn't exist.").toString());
          }

          break;
      }
    } catch (Exception e) {
      System.out.println(e.toString());
    }
  }

  /**
   * value.left selects the tag and value.right is evaluated and encoded as the search key;
   * readFields adds matching entries to container according to value.operator.
   */
  protected ArrayList collectNodes(ArrayList container, CloneableValue value, String codePage) throws SQLException {
    // Returns null when no tag is registered under value.left, leaving the container untouched.
    Node node=(Node)nodesByKey.get(value.left);
    if (node==null)
      return null;

    Object keyValue=ValueUtils.fetchValue(value.right, 602, codePage);
    node.readFields(container, value.operator, node.encodeValue(keyValue, codePage));

    return container;
  }

  /**
   * Collects the index files listed in an indices file; returns true if that
   * file exists and has a usable INDEXFILES column.
   */
  protected static final boolean collectIndexFiles(ArrayList container, File dbfFile, String fileName, boolean normal) throws SQLException {
    // dbfFile here is the indices registry, not the table.
    boolean b=false;
    if (dbfFile.exists()) {
      DBFTable indicesTable=new DBFTable(dbfFile, 3, null, 0, true, false);
      // A missing column or one of another class makes the method use the fallback below, while
      // pruneMissingIndexes fails in the same case.
      DBFColumn indexfilesColumn=(DBFColumn)indicesTable.getColumn(INDEX_FILES_COLUMN);

      if (null!=indexfilesColumn) {
        if (indexfilesColumn.getClassName().equals("java.lang.String")) {
          b=true;

          // Each live row naming an existing file not yet collected is added; rows naming a
          // missing or already collected file are deleted, which also drops duplicates from
          // registerIndexFile.
          while (indicesTable.skip()) {
            if (!indicesTable.deleted()) {
              File aFile=new File(dbfFile.getParent(), indicesTable.getStringValue(indexfilesColumn, 601));
              if (aFile.exists() && !container.contains(aFile))
                container.add(aFile);
              else
                indicesTable.deleteRow();
            }
          }
        }
      }

      indicesTable.release();
      indicesTable = null;
    }

    // The table-named file is added only when no usable registry was read; for example, a table
    // without TABLE.INDICES but with TABLE.CDX still opens that file.
    if (!b) { /* Fall back to an index file named after the table. */
      File indexFile=findIndexFile(dbfFile.getParent(), fileName, normal);

      if (indexFile!=null && !(container.contains(indexFile)))
        container.add(indexFile);
    }

    // dropIndex uses this result to decide whether the registry file itself is deleted.
    return b;
  }

  /* Cut off non-existent entries of struct of file that store index names. */
  private static final int pruneMissingIndexes(File indicesFile) throws SQLException {
    // Returns the number of rows deleted; a missing registry file gives 0.
    int modifyCount=0;

    if (indicesFile.exists()) {
      DBFTable indicesTable=new DBFTable(indicesFile, 3, null, 0, true, false);
      DBFColumn indexfilesColumn=(DBFColumn)indicesTable.getColumn(INDEX_FILES_COLUMN);

      if (indexfilesColumn==null) {
        throw new SQLException("Failed to find a "+INDEX_FILES_COLUMN+" column in "+indicesFile.getName()+".", "Data exception", 139264);
      } else if (!indexfilesColumn.getClassName().equals("java.lang.String")) {
        throw new SQLException(INDEX_FILES_COLUMN+" column of "+indicesFile.getName()+" had a error data type.", "Data exception", 139264);
      }

      while (indicesTable.skip()) {
        if (!indicesTable.deleted()) {
          File aFile=new File(indicesFile.getParent(), indicesTable.getStringValue(indexfilesColumn, 601));
          if (!aFile.exists()) {
            indicesTable.deleteRow();
            modifyCount ++;
          }
        }
      }

      indicesTable.release();
      indicesTable = null;
    }

    return modifyCount;
  }

  /**
   * Changes the mode of every index file handle.
   */
  protected synchronized void setOrder(int order) throws SQLException {
    // Loops over indexFiles.length and uses handles at the same positions.
    for (int i=0; i<indexFiles.length; i++) {
      handles[i].setMode(order);
    }
  }

  /**Flushs all nodes to disk file. */
  protected final int flushNodes() throws SQLException {
    // Dispatches on the shape stored by the constructor: CDX arrays go to CDXNode.finishIndex, MDX
    // arrays to MDXNode.writeAll, and single IDX or NTX nodes are cleared; null slots are skipped.
    for (int i=0; i<fileNodes.length; i++) {
      if (null==fileNodes[i])
        continue;
      if (fileNodes[i] instanceof Node[]) {
        Node[] fileNodes2;

        fileNodes2 = (Node[])fileNodes[i];

        if (fileNodes2[0] instanceof CDXNode)
          CDXNode.finishIndex(fileNodes2);
        else if (fileNodes2[0] instanceof MDXNode)
          MDXNode.writeAll(fileNodes2);
      } else if (fileNodes[i] instanceof IDXNode)
        ((IDXNode)fileNodes[i]).clearNode();
      else if (fileNodes[i] instanceof NTXNode)
        ((NTXNode)fileNodes[i]).clear();
    }

    // The count includes null slots: three files with one unloaded still return 3.
    return fileNodes.length;
  }
}
