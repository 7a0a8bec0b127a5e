package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import java.nio.charset.Charset;
import java.sql.SQLException;

/** The test an index tag's key expression passes before its header is written. */
final class ColumnChecker {
    private ColumnChecker() {
    }

    /**
     * The expression's text must be written in the tag's charset without loss (error 139264); a
     * missing or unknown charset is the platform's, as StringCodec writes it.
     */
    static void checkExpr(Object expr, String charset) throws SQLException {
        Charset cs;
        try {
            cs = Charset.forName(charset);
        } catch (RuntimeException e) {
            cs = Charset.defaultCharset();
        }
        if (!cs.newEncoder().canEncode(expr.toString()))
            throw ErrorFactory.create("the expression " + expr + " can't be written in " + cs + ".", 139264);
    }
}
