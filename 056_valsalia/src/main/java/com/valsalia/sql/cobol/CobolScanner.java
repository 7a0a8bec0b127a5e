package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.global.ErrorFactory;
import com.valsalia.parser.ParseValue;

import java.sql.SQLException;

/**
 * The copybook parser's scanner: it reads the source through a LineReader (comments, COPY
 * members and the sequence area already handled) and hands the parser its tokens. The terminal
 * symbol numbers belong to the grammar's tables, which are empty in this release, so no token is
 * numbered here: the parser stops on its empty tables before it asks for one.
 */
class CobolScanner {

    private final CobolParser parser;
    private LineReader source;

    CobolScanner(CobolParser parser) {
        this.parser = parser;
    }

    /** Reads the file's source text, with the sequence width, boundary and fallback given. */
    void init(FileHandle file, ConnectionConfig config, int sequenceWidth, int boundary, boolean fallback) throws SQLException {
        source = new LineReader(file, config, sequenceWidth, boundary, fallback);
    }

    ParseValue nextToken() throws SQLException {
        throw ErrorFactory.create("The copybook grammar's tables are empty in this release: its tokens have no symbol numbers.", 270336);
    }
}
