/*
 * A RecordTable variant with no object cache (getPool returns null). Its createSubTable returns
 * this same view when the requested XPathContext is the current one or has equal indexes, and
 * otherwise builds a new TableView from this one.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ArrayUtil;
import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.xml.xpath.XPathContext;
import com.valsalia.xml.xpath.XPathOptions;

class TableView extends RecordTable {
    
    protected ObjectCache getPool() {
        return null;
    }
    
    protected TableView(String tableName, ResourcePath tableFile, XPathContext table, String alias, XPathOptions options, FormatSettings config, int bufferSize, int flags, int maxRows, int openFlags) throws SQLException {

        super(tableName, null, tableFile, table, alias, options, config, bufferSize, flags, maxRows, openFlags);
        
    }
    
    public TableView(RecordTable table, XPathContext indexes, StorageConfig config) throws SQLException {
        super(table, indexes, config);
    }
    
    // Reuses this view when the index selection is unchanged.
    protected RecordTable createSubTable(XPathContext table, StorageConfig config) throws SQLException {
        if(this.table == table) return this;
        // ArrayUtil.compare returning 0 counts as equal; a null on either side falls through to a
        // new view.
        if(this.table != null && table != null && ArrayUtil.compare(this.table.indexes, table.indexes) == 0) return this; 
        return new TableView(this, table, config);
    }
    
}
