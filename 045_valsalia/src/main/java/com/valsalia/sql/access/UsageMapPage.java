package com.valsalia.sql.access;

import java.sql.SQLException;

import com.dorlafen.global.IntList;
import com.dorlafen.global.SqlException;

/**
 * A page holding part of a paged usage map.
 */
class UsageMapPage extends AccessPage {
  /**
   * After load on demand, contains usage information
   */
  protected IntList usageMap;
          
  /**
   * Caches the last search, like UsageMap.freeCursor
   */
  protected int usageCursor[] = { -1, 0 };

  /**
   * Constructs an UsageMapPage from the raw page data.
   */
  protected UsageMapPage(
        AccessPage        previous,
        int                        pageNumber,
        byte[]                pageData)
    throws SQLException {
    super(previous, pageNumber, pageData);
  }

  /*
   * Checks the page header
   */
  protected void validatePage() throws SQLException {
    // Besides the type, bytes 2 and 3 must be zero; byte 1 was already checked to be 1 by the
    // AccessPage constructor.
    if (getPageType() != PAGE_TYPE_USAGE_MAP
          || (pageData[2] != 0) || (pageData[3] != 0)) {
      throw SqlException.create(
                    "An invalid Access database page " + pageNumber,
                    139264);
    }
  }

  /*
   * Create a new usage map page in RAM
   */
  protected static byte[] createUsageMapPage(int pageSize) {
    // All bits start cleared, so a new page marks no pages used; byte 1 = 1 passes the AccessPage
    // check.
    byte[] pageData = new byte[pageSize];
    pageData[0] = AccessPage.PAGE_TYPE_USAGE_MAP;
    pageData[1] = 1;
    return pageData;
  }
}
