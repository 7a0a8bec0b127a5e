package com.valsalia.concurrent;

/**
 * The text of a query.
 */
public class QuerySource {
    private final String text;

    public QuerySource(String text) {
        this.text = text;
    }

    public String toString() {
        return text;
    }
}
