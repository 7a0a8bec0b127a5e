package com.valsalia.sql.text;

public class CSVDriver extends TextDriver {
    public CSVDriver() {
        super(5);
    }
}
