package com.valsalia.sql.dbf;

import com.valsalia.file.EntryFactory;
import com.valsalia.file.Context;
import com.valsalia.file.TablePath;

import java.sql.SQLException;

/**
 * Indexed entry factory.<br>
 */
final class IndexEntryFactory
    extends Object
    implements EntryFactory {

  /**
   * Returns an entry handle.
   * @param fullname String fullname,
   * @param tableID int tableID,
   * @param dir TablePath dir,
   * @param mode int mode,
   * @param context Context context,
   * @param param Object param,
   * @return Object handle.
   * @throws SQLException SQL failure.
   */
  public Object create(String fullname,
                      int tableID,
                      Object dir,
                      int mode,
                      Context context,
                      Object param) throws SQLException {

    // dir must be a TablePath; param is not used.
    return new DbfTableFile(fullname, (TablePath) dir, mode, tableID, context.options, context.properties);

  }

  /**
   * Constructs a this factory.
   */
  protected IndexEntryFactory() {
    // Instances are created only within this package or by subclasses.
    super();
  }
}
