package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Predicate;
import com.valsalia.global.IntCallback;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;

/**
 * Command whose key's SQL type (getHash, read as the type IndexedRowSet converts its key values
 * to) is computed once from buildKey() and then cached, as IndexFile.getDataType caches its key's
 * type. The cache is never reset, so the key must not change after the first getHash call.
 */
public abstract class AbstractCommand {
    /**
     * The sentinel of an unknown type: not computed yet.
     */
    private int cachedHash = -80298029; // sentinel: not computed yet

    protected int getHash() {
        if (cachedHash == -80298029) {
            cachedHash = HashUtil.sqlTypeOf(buildKey());
        }

        return cachedHash;
    }

    protected abstract Object buildKey();

    protected abstract void reset();

    protected abstract void execute(IndexLoader dl, FileOptions parameters,
                                    String rsCreatedBy,
                                    boolean isMainThread) throws SQLException;

    public abstract Object[] splitValues(Object allValuesObj,
                                         String versions) throws SQLException;

    protected abstract void writeValue(Object value, int toType,
                                       String encoding)
                                throws SQLException;

    protected abstract void bindParams(IntCallback out,
                                       Predicate statement1,
                                       Object[] rs)
                                throws SQLException;

    protected abstract void writeRaw(Object value, int toType,
                                     String encoding)
                              throws SQLException;
}
