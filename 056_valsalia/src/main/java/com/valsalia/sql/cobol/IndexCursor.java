/*
 * Cursor over one key of an AcuCobol indexed file. The constructor maps each key segment to a
 * table column by exact offset and length. It builds the key expression and column layout from
 * those columns, and creates an empty root node when the index has none. It then loads the root
 * and computes the per-entry byte overhead. Nodes are reused from the cache or created and
 * registered there, and new blocks come from the reader.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.expr.Literal;
import com.valsalia.data.KeyUtil;
import com.valsalia.expr.Row;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntList;
import com.valsalia.global.ParseList;
import com.valsalia.sql.KeyLayout;

import java.sql.SQLException;

class IndexCursor extends AbstractIndex{

  AcuCobolReader file;

  AcuKeyDescriptor indexDef;

  final int indexNumber;

  /**
   * Bytes per index entry beyond the key itself.
   */
  int keyWidth;

  IndexCursor( CobolTable table, PageCache[] memCache, int useBuffer,
          AcuCobolReader f, int index ) throws SQLException{

    super( table, memCache, useBuffer, index );
    this.file = f;
    this.indexDef = f.keys[index];
    this.indexNumber = index;
    ParseList newList = new ParseList();
    IntList columnIds = new IntList();
    IntList columnType = new IntList();
    IntList columnSize = new IntList();
    int offset = 0;
    // Every segment must match a column exactly, or an error is thrown. The running offset adds
    // each column's length, so key columns are laid out in segment order.
    for( int col = 0; col < this.indexDef.fields.length; col++ ){

      int c = table.locateColumn(
              this.indexDef.fields[col].offset,
              this.indexDef.fields[col].length );

      if( c < 0 ){

        throw ErrorFactory.create(
                new StringBuffer().append( "Failed to locate column("
                        + this.indexDef.fields[col].offset + ":"
                        + this.indexDef.fields[col].length
                        + ") for AcuCobol index" ).toString(),
                139264 );
      }

      CobolItem item = table.findColumn( c );

      writeColumnEntry( table, col, item, c, offset, newList,
              columnIds, columnType, columnSize );

      offset += item.getLength();
    }

    // A single-segment key uses its item directly as the expression; more segments become an array
    // of Literal.
    if( newList.size() == 1 ){

      this.expression = newList.get( 0 );

    }

    else{

      Literal[] joint = new Literal[newList.size()];

      for( int o = 0; o < joint.length; o++ ){

        joint[o] = (Literal) newList
                .get( o );

      }

      this.expression = joint;

    }

    this.key = KeyUtil.createKey( this.expression );

    this.columnIds = columnIds.toArray();

    {

      // All layout flags are left false.
      boolean[] flags = new boolean[columnType.size()];

      this.columnLayout = new KeyLayout(
              flags, columnType
                      .toArray(), columnSize.toArray() );

    }

    this.keyLength = indexDef.keyLength;

    // 1 marks an index that allows duplicates, 2 one that does not.
    this.attributes = indexDef.allowDuplicates
            ? 1 : 2;

    // The key is treated as a single ascending part of keyLength bytes.
    this.descending = new boolean[]{ false };

    this.keyLengths = new int[]{ keyLength };

    // A root position of 0 means the index has no tree. Access and write mode are raised to 3
    // before an empty root node is written at the record pointer and recorded through writeKey.
    if( indexDef.rootPosition
            == 0 ){ // We need to create this INDEX file

      table.upgradeAccess( 3 );

      this
              .getCurrentIndex().setWriteMode(
                      3 );

      byte[] rootNodeStart = IndexNode.buildNode( this, false,
              null, 0L );

      long rootLoc = this
              .getRecordPointer();

      this
              .getCurrentIndex().write(
                      rootLoc, rootNodeStart );

      f.writeKey( indexDef, rootLoc, table );

    }

    // The root node is kept as indexLock, and applyKey then installs the key built above.
    this.indexLock = loadNode( null,
            indexDef
                    .rootPosition );

    applyKey( this.key );

    // Estimate the extra length of a key entry
    {

      // Per-entry bytes beyond the key: 2 (4 in fileType 3), plus 4 with duplicates, plus 2 and
      // 1. For example, fileType 3 with duplicates gives 4 + 4 + 2 + 1 = 11.
      this.keyWidth = 0;

      if( f
              .fileType != 3 )
        this.keyWidth += 2;
      else this.keyWidth += 4;

      if( indexDef
              .allowDuplicates )
        this.keyWidth += 4;

      this.keyWidth += 2;

      this.keyWidth += 1;

    }

  }

  /**
   * Index nodes are one file block in size.
   */
  protected int recordLength(){

    return this.file.blockSize;
  }

  /**
   * Reuses a node already cached for this position; otherwise it creates one bound to the current
   * index and registers it.
   */
  protected IndexNode loadNode( IndexNode parent, long midLong )
          throws SQLException{

    BasePage node;

    node = this
            .findNode( parent, midLong );

    if( node == null ){

      node = new IndexNode( this, parent, midLong, this.getCurrentIndex() );

      this.addNode( node );

    }

    return (IndexNode) node;
  }

  /**
   * Each call allocates a new data block through the reader.
   */
  protected long getRecordPointer() throws SQLException{

    return this.file.allocateDataBlock( this.getCurrentIndex() );
  }

  protected void setRecordPointer( long pos ) throws SQLException{
    this.file.setRecordPosition( pos );
  }

  protected boolean moveTo( boolean includeEqual ) throws SQLException{
    return false;
  }

  protected void readRow( Row to )
          throws SQLException{
    throw ErrorFactory.create(
            "Not supported reindex yet. Please email support@vendor.example .",
            40960 );
  }

}
