package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import java.nio.charset.Charset;
import java.sql.SQLException;

/** The test an index tag's key expression passes before its header is written. */
final class ColumnChecker {
    private ColumnChecker() {
    }

    /** The expression's text must be written in the tag's charset without loss (error 139264). */
    static void checkExpr(Object expr, String charset) throws SQLException {
        if (charset != null && Charset.isSupported(charset) && !Charset.forName(charset).newEncoder().canEncode(expr.toString()))
            throw ErrorFactory.create("the expression " + expr + " can't be written in " + charset + ".", 139264);
    }
}
