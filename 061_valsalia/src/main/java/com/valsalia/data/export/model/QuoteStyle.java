package com.valsalia.data.export.model;

/**
 * The kinds of database the export tool knows, each with the quote it puts around identifiers.
 */
public final class QuoteStyle {

    public static final QuoteStyle TEXT = new QuoteStyle("TEXT", "\"");
    public static final QuoteStyle DB2 = new QuoteStyle("DB2", "\"");
    public static final QuoteStyle ORACLE = new QuoteStyle("ORACLE", "\"");
    public static final QuoteStyle SYBASE = new QuoteStyle("SYBASE", "\"");

    private final String name;
    private final String quote;

    private QuoteStyle(String name, String quote) {
        this.name = name;
        this.quote = quote;
    }

    public String getQuote() {
        return quote;
    }

    public String toString() {
        return name;
    }
}
