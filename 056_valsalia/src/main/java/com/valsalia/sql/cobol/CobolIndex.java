/*
 * Builds an index over one key definition of a data chain held by the file's FreeSpaceManager.
 * Each key segment is matched to a table column by offset and length, and the matches form the key
 * expression, column ids and key layout. Tree pages are looked up in the node cache before being
 * read, and blocks are allocated and released through the FreeSpaceManager with the current cache.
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

public class CobolIndex extends AbstractIndex {
    CobolFile file;
    DataChain chain;
    IndexDefinition indexDef;

    CobolIndex(CobolTable table, PageCache[]
               caches, int blockSize, CobolFile file, int chainNo,
               int indexNo) throws SQLException {
        super(table, caches, blockSize, chainNo);
        this.file = file;
        // file.dataLayer is null unless the file has index type 1, a nonzero option and a header
        // longer than 128 bytes; in that case this line throws NullPointerException.
        chain = file.dataLayer.chains[chainNo];
        indexDef = chain.entries[indexNo];
        int keyOffset = 0;
        ParseList columnInfo = new ParseList();
        IntList ids = new IntList();
        IntList flags = new IntList();
        IntList offsets = new IntList();
        for (int i = 0; i < indexDef.entries.length; i++) {
            int columnNo = table.locateColumn(indexDef.entries[i].offset,
                    indexDef.entries[i].length);
            // A segment that matches no column by offset and length aborts construction.
            if (columnNo < 0) {
                throw ErrorFactory.create(
                    "Failed to locate column(" + indexDef.entries[i].offset +
                    ":" + indexDef.entries[i].length + ") for IDX index",
                    139264);
            }
            CobolItem ci = table.findColumn(columnNo);
            writeColumnEntry(table, i, ci, columnNo, keyOffset,
                             columnInfo, ids, flags, offsets);
            // key columns follow one another, so each offset sums the previous lengths
            keyOffset += ci.getLength();
        }
        // A single segment keeps its entry as the expression; several become a Literal array,
        // which requires each entry to be a Literal.
        if(indexDef.entries.length==1){
            expression= columnInfo.get(0);
        }else{
            Literal[] keyValues = new Literal[indexDef.entries.length];
            for (int i = 0; i < keyValues.length; i++) {
                keyValues[i]= (Literal)columnInfo.get(i);
            }
            expression = keyValues;
        }
        key = KeyUtil.createKey(expression);
        columnIds = ids.toArray();
        columnLayout = new KeyLayout(new boolean[flags.size()],
                                        flags.toArray(),
                                        offsets.toArray());
        keyLength = indexDef.totalLength;
        // attributes is 1 when duplicates are allowed and 2 when they are not.
        attributes = indexDef.hasDuplicates ? 1 : 2;
        // Only the first segment's descending flag is taken.
        descending = new boolean[]{indexDef.entries[0].descending};
        keyLengths = new int[]{keyLength};
        // The page at the definition's offset is fetched into indexLock before applyKey runs.
        indexLock = fetchNode(null, indexDef.offset);
        applyKey(key);
    }

    protected int getBlockSize() {
        return file.dataLayer.blockSize;
    }

    protected IndexPage fetchNode(IndexPage parent, long offset) throws
            SQLException {
        BasePage node = findNode(parent, offset);
        if (node == null) {
            node = new IndexPage(this, parent, offset, getCurrentIndex());
            addNode(node);
        }
        return (IndexPage)node;
    }

    protected long getRecordPointer() throws SQLException {
        return file.dataLayer.allocate(file, getCurrentIndex());
    }

    protected void setRecordPointer(long recPtr) throws SQLException {
        file.dataLayer.addFree(file, getCurrentIndex(), recPtr);
    }

    /**
     * Always reports false without moving.
     */
    protected boolean moveTo(boolean ascending) throws SQLException {
        return false;
    }

    /**
     * Every call throws, so rows cannot be read back through this index.
     */
    protected void readRow(Row ref) throws SQLException {
        throw ErrorFactory.create(
            "Not supported reindex yet. Please email support@acme.example .",
            40960);
    }
}
