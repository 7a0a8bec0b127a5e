/*
 * Access index page: validateHeader accepts a page only when its type is 5 and bytes 2 and 3 are
 * zero, and createHeader builds a zeroed page of the given size with bytes 0 and 1 set to 5 and 1.
 */
package com.valsalia.sql.access;

import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Access index page.
 *
 */
class IndexPage
    extends AccessBase {
    protected IntList cache;

    protected int[] lastPageInfo = { -1, 0};

    protected IndexPage(AccessBase aa, int recordNum, byte[] e) throws
        SQLException {
        super(aa, recordNum, e);
    }

    protected void validateHeader() throws SQLException {
        if (getPageType() ==
            5 && data[2] == 0 && data[3] == 0) {
            return;
        }
        // Any other header raises a SQLException naming the page number.
        throw SQLState.SQLException("An invalid Access database page " + pageNumber,
                                      139264);
    }

    // Allocates a blank index page with its type bytes set.
    protected static byte[] createHeader(int pagSize) {

        byte[] k = new byte[pagSize];
        k[0] = 5;
        k[1] = 1;
        return k;
    }
}
