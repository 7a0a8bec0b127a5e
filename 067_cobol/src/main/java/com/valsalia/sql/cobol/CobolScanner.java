package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.global.SQLState;
import com.valsalia.parser.ParseSymbol;

import java.sql.SQLException;

/**
 * The scanner of the Cobol description parser. It reads the source through the copybook reader,
 * which expands COPY members and applies REPLACE. The tokens it hands the parser are numbered by
 * the grammar's tables, which are empty in this release: it stops at the first token.
 */
class CobolScanner {
  private final CobolTable parser;
  private CobolCopybookReader reader;
  private StorageFile source;

  CobolScanner(CobolTable parser) {
    this.parser = parser;
  }

  /**
   * Opens a source file. width is the sequence number area before the indicator column and
   * boundary the column at which a line's text ends.
   */
  void open(StorageFile path, ConnectionInfo info, int width, int boundary) throws SQLException {
    source = path;
    reader = new CobolCopybookReader(path, info, width, boundary);
  }

  /** The next token, numbered for the grammar of the parser's tables. */
  ParseSymbol nextToken() throws SQLException {
    throw SQLState.SQLException("the Cobol grammar tables of this driver release are empty, so " + source
        + " can't be read (" + parser.actionTable().length + " parser states)", 270336);
  }
}
