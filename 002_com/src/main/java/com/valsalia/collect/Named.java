package com.valsalia.collect;

import java.sql.SQLException;

/** A value that writes its own stored form (a tag byte, then its fields), as XmlOptions.write asks. */
public interface Named {
    void writeTo(ByteBuilder target) throws SQLException;
}
