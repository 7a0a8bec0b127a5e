package com.valsalia.traverse;

import java.sql.SQLException;

/**
 * A table whose place can be saved, restored and moved to a row (in no file), written from
 * AbstractTable2, which implements it with these three.
 */
public interface Traversable {
    byte[] saveState() throws SQLException;

    boolean restoreState(byte[] state) throws SQLException;

    boolean accept(Visitor visitor) throws SQLException;
}
