package com.valsalia.sql.dbf;

import com.valsalia.concurrent.AbstractFileAccess;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A tag of an MDX index file, as the engine names it: DBFIndex opens an MDX file's tags through
 * createAll and rewrites the file with writeCdxHeader and writeMdxTag; a tag reloads the file's
 * header through baseIndex, as a CDX tag does through its parent column (DbfIndexBase.syncCursor),
 * and ExprNode compares its keys by their type (compareKey). The node that reads and writes an MDX
 * file's pages is in no file of this release, so no tag is opened: createAll refuses the file.
 */
abstract class MdxTag extends DbfIndexBase {

  /** The tag that holds the file's header and tag directory; null for that one itself. */
  DbfIndexBase baseIndex;

  MdxTag(AbstractFileAccess[] files, int index, String charset, short codePage)
      throws SQLException {
    super(files, index, 0, null, 1, charset, codePage);
  }

  /** The tags of the MDX file files[index]: refused, as its pages have no node here. */
  static DbfIndexBase[] createAll(AbstractFileAccess[] files, int index, String charset,
      short codePage) throws SQLException {
    throw SQLState.SQLException("MDX index files can't be opened: the node of their pages is in no file of this release", 786691);
  }
}
