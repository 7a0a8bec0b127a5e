package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileAccess;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.concurrent.FileObject;
import com.valsalia.xml.xpath.TableContext;
import com.valsalia.xml.xpath.XPathOptions;

import java.sql.SQLException;

/**
 * The table of the rows an XPath matches in a document opened without a database; a sub-table
 * keeps its settings over a narrower context.
 */
public class XPathTable extends DbfTable {
    private final int accessMode;
    private final int blockSize;

    public XPathTable(String name, FileObject file, TableContext table, String doc,
            XPathOptions context, FormatSettings options, int accessMode, int blockSize,
            int lockTimeout, int cacheSize) throws SQLException {
        super(name, null, file, table, doc, context, options, accessMode, lockTimeout, blockSize,
                cacheSize);
        this.accessMode = accessMode;
        this.blockSize = blockSize;
    }

    private XPathTable(XPathTable orig, TableContext table, ConnectOptions opts) throws SQLException {
        super(orig, table, opts);
        this.accessMode = orig.accessMode;
        this.blockSize = orig.blockSize;
    }

    protected DbfTable createSubTable(TableContext subTableContext, ConnectOptions opts) throws SQLException {
        return new XPathTable(this, subTableContext, opts);
    }

    /** The table's file, opened in the table's mode. */
    protected FileHandle openFileSet() throws SQLException {
        return FileAccess.open(getFile(), accessMode, blockSize, getFile().getConnectOptions());
    }
}
