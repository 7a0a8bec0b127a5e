package com.valsalia.sql;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.TableRef;

import java.sql.SQLException;

/**
 * Opens a stored query as a view. Its rows come from running the query's SQL, and this driver
 * release holds no SQL parser, so the view can't be opened.
 */
public final class ViewFactory {
    private ViewFactory() {
    }

    public static TableSource createView(AbstractDatabase connection, TableRef ref, StoredQuery query)
            throws SQLException {
        throw ErrorUtil.create("Can't open view " + ref.getName() + " (" + query.sql
                + "): this driver release holds no SQL parser", 0x0A000);
    }
}
