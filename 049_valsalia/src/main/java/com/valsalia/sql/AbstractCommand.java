package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Predicate;
import com.valsalia.global.IntCallback;
import com.valsalia.sql.common.HashUtil;

import java.sql.SQLException;

/**
 * Command whose hash is computed once from buildKey() and then cached. The cache is never reset,
 * so the key must not change after the first getHash call.
 */
public abstract class AbstractCommand {
    /**
     * A key whose real hash equals this sentinel is recomputed on every call; the result is the
     * same, only slower.
     */
    private int cachedHash = -80298029; // sentinel: not computed yet

    protected int getHash() {
        if (cachedHash == -80298029) {
            cachedHash = HashUtil.codeOf(buildKey());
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
