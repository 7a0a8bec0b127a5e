package com.valsalia.global;

import java.sql.SQLException;

/**
 * A large value that takes bytes or chars written from a 1-based position, as a closing
 * BlobOutputStream or CallbackCharWriter hands them over.
 */
public interface BlobWriter {
    int write(long pos, byte[] bytes) throws SQLException;

    int write(long pos, char[] chars) throws SQLException;
}
