package com.dorlafen.global;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

/** Where written text goes (a writer, or nowhere), and how it is laid out: indented or not. */
public class CharSink {
    private final Writer writer;
    private final boolean indenting;
    private final String lineSeparator;

    public CharSink(Writer writer, boolean indenting) {
        this.writer = writer;
        this.indenting = indenting;
        this.lineSeparator = System.getProperty("line.separator", "\n");
    }

    public boolean isIndenting() {
        return indenting;
    }

    public String getLineSeparator() {
        return lineSeparator;
    }

    public void write(String text) throws SQLException {
        if (writer == null) {
            return;
        }
        try {
            writer.write(text);
        } catch (IOException e) {
            throw ExceptionFactory.create("Failed to write: " + e.getMessage(), 393216);
        }
    }
}
