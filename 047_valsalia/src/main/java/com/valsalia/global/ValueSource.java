package com.valsalia.global;

import java.sql.SQLException;

/**
 * Countable, sortable and searchable source whose getValueAt returns an int.
 */
public interface ValueSource extends Countable, Sortable, Searchable, CloneInterface
{
  public abstract int getValueAt( int j ) throws SQLException;
}
