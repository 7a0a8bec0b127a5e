/*
 * Abstract column resolution that keeps an alias, a list of column names with a joined key, a
 * count and an optional name-to-position index. It builds query results through a per-instance
 * cache. createResult returns a cached result for the name, or else builds one via createNode.
 * createNode falls back to a result made from the name alone when the subclass's canHandle rejects
 * the column data. Static helpers turn a comparison node and bound values into lookup keys: column
 * data for node kinds 1 and 2, and a converted, decimal-adjusted value for other kinds.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.aggregate.ColumnSet;
import com.valsalia.aggregate.Operators;
import com.valsalia.aggregate.FunctionExpression;
import com.valsalia.storage.StorageConfig;

public abstract class ResolvedColumn extends ColumnInfo implements DatabaseInfo, ResultSource {

    @Override
    public final String getTypeName(int i)
    {
        return columnNames[i];
    }

    @Override
    public final String getCatalogName()
    {
        return columnKey;
    }

    protected final void setColumnNames(String aliases[])
    throws SQLException
    {
        columnNames = aliases;
        // The joined key is recomputed whenever the names are set; setColumnKey can later replace
        // it on its own.
        columnKey = Operators.joinNames(aliases);
    }

    public final void setColumnKey(String name)
    {
        columnKey = name;
    }

    @Override
    public final String getSchemaName()
    {
        return alias;
    }

    public final void setAlias(String name)
    {
        alias = name;
    }

    @Override
    public final int getMaxColumns()
    {
        return count;
    }

    public void setCount(int x)
    {
        count = x;
    }

    @Override
    public int getDataTypeCode(int length)
    {
        return length;
    }

    /**
     * Returns the function code only when the key is a function call and "<function name>(v)"
     * sits at index 0 of the name index. Otherwise it returns -1.
     */
    public int lookupIndex(String v)
    {
        if(this.getUserData() instanceof FunctionExpression)
        {
            FunctionExpression info = (FunctionExpression)this.getUserData();
            // Requires a non-negative function id; a name present at any position other than 0
            // also yields -1.
            if(info.getFunctionId() >= 0 && this.getTypeIndex((new StringBuffer()).append(info.functionName()).append("(").append(v).append(")").toString()) == 0)
                return info.getFunctionId();
        }
        return -1;
    }

    @Override
    public int getTypeIndex(String v)
    {
        return getIdentifierCase(v);
    }

    @Override
    public final int getIdentifierCase(String name)
    {
        try
        {
            return nameIndex.get(name);
        }
        catch(NullPointerException nullpointerexception)
        {
            // no name index has been set
        }
        return -1;
    }

    protected ResolvedColumn(StorageConfig StorageConfig)
    {
        // The cache size bound is taken from the storage config's maxCacheSize once, at
        // construction.
        cache = new CacheManager(StorageConfig.maxCacheSize);
    }

    //cache

    public void clearCache()
    {
        cache.clear();
    }

    /**
     * Entries may be temporary index entries, which are unwrapped to the index they build on. Anything that is
     * not a ResolvedColumn is skipped.
     */
    public static void clearCaches(com.dorlafen.global.ObjectArrayList tables) throws SQLException
    {
        for(int i = 0; i < tables.getSize(); i++)
        {
            Object obj = tables.get(i);
            if(obj instanceof TempIndexResult)
                obj = ((TempIndexResult)obj).delegate;
            if(obj instanceof ResolvedColumn)
                ((ResolvedColumn)obj).clearCache();
        }

    }

    @Override
    public BaseResult createResult(BaseTable cursor, ComparisonNode node, Object obj, String name, int options, StorageConfig StorageConfig, String name2)
    throws SQLException
    {
        // Inverted nodes are looked up but never stored, so each inverted request that misses
        // builds a fresh result.
        BaseResult resultValue = cache.acquire(name, node.inverted);
        if(resultValue == null)
        {
            resultValue = createNode(cursor, node, obj, name, options, StorageConfig, name2);
            if(!node.inverted)
                cache.release(name, resultValue);
        }
        return resultValue;
    }

    protected BaseResult createNode(BaseTable cursor, ComparisonNode node, Object obj, String name, int options, StorageConfig StorageConfig, String name2)
    throws SQLException
    {
        // The object must be column data here, since it is cast before canHandle sees it.
        ColumnData cData = (ColumnData)obj;
        if(!canHandle(cData, options, name2))
            return BitStringValue.fromName(name);
        else
            return buildNode(cursor, node, cData, name, options, StorageConfig, name2);
    }

    protected abstract boolean canHandle(ColumnData cData, int i, String name)
    throws SQLException;

    protected abstract BaseResult buildNode(BaseTable cursor, ComparisonNode node, ColumnData cData, String name, int options, StorageConfig StorageConfig, String name2)
    throws SQLException;

    protected int getDefaultFlags()
    {
        return 96;
    }

    protected static Object evaluateValue(IndexHandlers bindVars, int bindIndex, ComparisonNode node, StorageConfig StorageConfig, String name)
    throws SQLException
    {
        Object obj = null;
        switch(node.kind)
        {
        case 1: // '\001'
        case 2: // '\002'
            if(node.value instanceof ColumnData)
            {
                // For kinds 1 and 2, ready column data is used as is. Otherwise the value bound at
                // bindIndex must be a ResolvedColumn, and the key is built from it.
                obj = (ColumnData)node.value;
            } else
            {
                Object resolvedObj = bindVars.get(bindIndex);
                obj = buildIndexKey(node.opType, (ResolvedColumn)resolvedObj, node.value, name);
            }
            break;

        default:
            // Conversion flags start at 96. They take the bound column's default when it is a
            // ResolvedColumn, and the config's maxPages for any other bound value. A negative
            // bindIndex keeps 96.
            int options = 96;
            if(bindIndex >= 0)
            {
                Object resolvedObj = bindVars.get(bindIndex);
                if(resolvedObj instanceof ResolvedColumn)
                    options = ((ResolvedColumn)resolvedObj).getDefaultFlags();
                else
                    options = StorageConfig.maxPages;
            }
            obj = ComparisonNode.adjustDecimal(node, ColumnSet.convert(node.opType, node.value, options, name), options, name);
            break;
        }
        return obj;
    }

    protected static ColumnData buildIndexKey(int tableIndex, ResolvedColumn resolvedCol, Object rawKey, String name)
    throws SQLException
    {
        // One slot per name of the column. A single slot converts the whole raw key; several slots
        // need an Object[] with one entry per slot, and anything else raises an error.
        int numCols = resolvedCol.getMaxNameLength();
        int colIndices[] = new int[numCols];
        Object colValues[] = new Object[numCols];
        for(int i = 0; i < numCols; i++)
        {
            colIndices[i] = i;
            if(colIndices.length == 1)
                colValues[i] = ColumnSet.convert(tableIndex, rawKey, resolvedCol.getDefaultFlags(), name);
            else
            if(rawKey instanceof Object[])
                colValues[i] = ColumnSet.convert(tableIndex, ((Object[])rawKey)[i], resolvedCol.getDefaultFlags(), name);
            else
                throw com.dorlafen.global.ErrorFactory.createException((new StringBuffer()).append("Inner error on query optimization with index expression").toString(), 0x60000);
        }

        // When the column's count equals the slot count and getBlobIndex returns non-null, the key
        // becomes an escaped value. Otherwise every cell is tagged with the same table index as
        // its source.
        if(resolvedCol.getMaxColumns() == numCols && getBlobIndex(resolvedCol) != null)
            return new EscapedValue(tableIndex, colIndices, colValues);
        int sourceIndices[] = new int[numCols];
        int j = 0;
        for(int i = sourceIndices.length; j < i; j++)
        {
            sourceIndices[j] = tableIndex;
            colIndices[j] = j;
        }

        return new TypedCells(sourceIndices, colIndices, colValues);
    }

    /**
     * These fields are transient, so default Java serialization skips them.
     */
    protected transient CacheManager cache = null;
    protected transient com.dorlafen.global.ObjectIntHashMap nameIndex = null;
    private String columnNames[];
    private String columnKey;
    private transient String alias;
    private int count;
}
