/*
 * Builds an index in a temporary file on first use and forwards lookups, inserts and deletes to
 * it. evaluate and fetch call scheduleOnce before touching the delegate. initialize creates the
 * delegate once, sizing keys from the cache key, and on every call installs an index engine whose
 * type follows the wide flag. store, remove and release act only while scheduled is set and
 * synchronize on the instance. release clears scheduled and completed and closes the delegate's
 * index.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.FileFactory;
import com.dorlafen.concurrent.FileHandle;
import com.dorlafen.sql.TypeUtil;
import com.valsalia.country.Operators;
import java.sql.SQLException;

/**
 * Index built on demand in a temporary file. wide selects an IndexRoot with a ListIndexPage;
 * otherwise a TableFile with a BTreeNode is used.
 */
class DerivedIndexTable extends CacheableEntry {
    protected ConnectOptions options;
    protected boolean wide;
    /**
     * Null until initialize builds it. fetch and initialize cast it to IndexRoot when wide and to
     * TableFile otherwise, so its type must match the wide flag.
     */
    protected ColumnMeta delegate;

    protected DerivedIndexTable(boolean wide, ResultCursor cursor, int kind, String sql, Object key, ConnectOptions options) throws SQLException {
        super(cursor, kind, sql, key);
        this.wide = wide;
        this.options = options;
    }

    /**
     * Both flags are cleared before closing, and a failing close is swallowed, so release never
     * throws.
     */
    protected void release() {
        if (scheduled) {
            synchronized (this) {
                scheduled = false;
                completed = false;
                try {
                  delegate.getIndex().close();
                } catch (SQLException ex) {
                }
            }
        }
    }

    protected void store(Object key, long rowAddress, String charset) throws SQLException {
        if (scheduled) {
            synchronized(this) {
                delegate.insertKey(key, rowAddress, charset);
            }
        }
    }
    
    /**
     * Unlike store, the whole method holds the instance lock, including the scheduled check.
     */
    protected synchronized void remove(Object key, long rowAddress, String charset) throws SQLException {
        if(scheduled) {
            delegate.deleteKey(key, rowAddress, charset);
        }
    }

    public AbstractColumn evaluate(CursorState requestState, FilterCondition filter, Object rowValues, String operator, 
            ConnectOptions indexOptions, String encoding) throws SQLException {
        
        this.scheduleOnce(indexOptions, encoding);
        return this.delegate.evaluate(requestState, filter, rowValues, operator, indexOptions, encoding);
    }

    /**
     * Encodes the key through the delegate, then asks the engine for the row:
     * ListIndexPage.lookupPosition when wide, BTreeNode.lookupValue otherwise. An engine of the
     * other type throws ClassCastException.
     */
    protected long fetch(Object key, ConnectOptions indexOptions, String encoding) throws SQLException {
        scheduleOnce(indexOptions, encoding);
        return this.wide ? ((ListIndexPage)((IndexRoot)this.delegate).getIndexEngine()).lookupPosition(this.delegate.encodeKey(key, encoding))
                : ((BTreeNode)((TableFile)this.delegate).getIndexEngine()).lookupValue(this.delegate.encodeKey(key, encoding));
    }

    /**
     * Construction happens only while delegate is null. Later calls still rerun prepare, copy the
     * expression, ascending flags and key lengths from index into the delegate, and replace its
     * index engine with a new one.
     */
    protected void initialize(String encoding) throws SQLException {
        if (this.delegate == null) {
            Object[] columnValues;
            int type;
            Object temp = this.getKey();
            // An Object[] key gives one column per element, and keyLength is the sum of the
            // lengths. Every column starts descending-false.
            if (temp instanceof Object[]) {
                columnValues = (Object[])temp;
                this.index.ascending = new boolean[columnValues.length];
                this.index.keyLengths = new int[columnValues.length];
                this.index.keyLength = 0;
                for (int k = 0; k < columnValues.length; ++k) {
                    type = TypeUtil.getSqlType(columnValues[k]);
                    // Each column length comes from Operators.valueLength using the option max
                    // length and encoding. For example, lengths 4 and 8 give keyLengths {4, 8} and
                    // keyLength 12.
                    this.index.keyLengths[k] = Operators.valueLength(columnValues[k], type, this.options.maxLength,
                            this.options.encoding);
                    this.index.keyLength += this.index.keyLengths[k];
                }
            } else {
                type = TypeUtil.getSqlType(temp);
                this.index.ascending = new boolean[]{false};
                this.index.keyLengths = new int[]{Operators.valueLength(temp, type, this.options.maxLength, this.options.encoding)};
                this.index.keyLength = this.index.keyLengths[0];
            }
            FileHandle metaTrx = FileFactory.createTemp("TIDX", this.options); // This file is temporary
            // The header is written with the index expression set to "1". The finally block
            // restores the real expression even when writing the header or building the delegate
            // fails.
            String tempExpr = this.index.expression;
            this.index.expression = "1";
            try {
                if (this.wide) {
                    int nodeSize = IndexRoot.sizeForKeyLength(this.index.keyLength);
                    int rootPosition = 1024;
                    // If nodeSize divides 1024, the root stays at 1024. Otherwise it becomes 1024
                    // / nodeSize + nodeSize: nodeSize 512 keeps 1024, and nodeSize 300 gives 3 +
                    // 300 = 303.
                    if (rootPosition % nodeSize != 0) {
                        rootPosition = rootPosition / nodeSize + nodeSize;
                    }
                    IndexRoot.writeNode(1, 0L, metaTrx, rootPosition, false,
                            this.index, false, nodeSize, 1, encoding);
                    this.delegate = new IndexRoot(new FileHandle[]{metaTrx}, 0, 0L, null, null, 1, this.options, encoding);
                } else {
                    TableFile.createHeader(false, metaTrx, false, this.index,
                            encoding);
                    this.delegate = new TableFile(new FileHandle[]{metaTrx}, 0, 0, null, 1, (short)48, this.options, encoding);
                }
            }
            finally {
                this.index.expression = tempExpr;
            }
        }
        // The delegate copies the index's arrays by reference, so it shares ascending and
        // keyLengths with index.
        this.delegate.prepare();
        this.delegate.expression = this.index.expression;
        this.delegate.setExpressionValue(this.index.getExpressionValue());
        this.delegate.ascending = this.index.ascending;
        this.delegate.keyLengths = this.index.keyLengths;
        this.delegate.keyLength = this.index.keyLength;
        if (this.wide) {
            ((IndexRoot)this.delegate).indexEngine = new ListIndexPage((IndexRoot)this.delegate);
        } else {
            ((TableFile)this.delegate).indexEngine = new BTreeNode((TableFile)this.delegate);
        }
    }
}
