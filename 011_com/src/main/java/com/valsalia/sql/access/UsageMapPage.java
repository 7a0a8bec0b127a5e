package com.valsalia.sql.access;

import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.IntList;

import java.sql.SQLException;

/**
 * A usage map page: a bitmap of used pages that a referenced usage map points to.
 */
class UsageMapPage extends AccessPage {
 /**
  * Null until a referenced search parses it. Once parsed, setReferencedBit keeps it in step with
  * pageBytes.
  */
 protected IntList indexMap; // page numbers parsed from the bitmap, loaded on demand
 protected int[] cursorState = {-1, 0}; // cached search position and page number

 protected UsageMapPage(AccessPage parent, int pageNumber, byte[] pageBytes) throws SQLException {
  super(parent, pageNumber, pageBytes);
 }

 /**
  * Verifies that this page is a valid Access usage map page
  * 
  * @throws SQLException
  *             if the page is invalid
  */
 protected void verifyUsagePage() throws SQLException {
  if (getPageType() != PAGE_USAGE_MAP) {
   throw ErrorUtil.create("An invalid Access database page " + pageNumber, 139264);
  }
  // Bytes 2 and 3 must be zero, as newUsageMapBytes leaves them.
  if ((pageBytes[2] != 0) || (pageBytes[3] != 0)) {
   throw ErrorUtil.create("An invalid Access database page " + pageNumber, 139264);
  }
 }

 /**
  * Generates a new, empty usage map page.
  * 
  * @param size
  *            size of the new page
  * @return byte buffer for new, empty page
  */
 protected static byte[] newUsageMapBytes(int size) {
  byte[] newBytes = new byte[size];
  newBytes[0] = PAGE_USAGE_MAP;
  // Byte 1 must be 1, which the AccessPage constructor checks when the page is read back.
  newBytes[1] = 1;
  // bytes 2, 3, and the rest are always 0
  return newBytes;
 }
}
