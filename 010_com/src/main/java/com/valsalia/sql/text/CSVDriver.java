package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

public class CSVDriver extends TextDriver {
    public CSVDriver() {
        super(5);
    }

    static {
        // As TextDriver registers itself: loading the class registers the driver for jdbc:csv: URLs.
        HxttDriver.register(new CSVDriver());
    }
}
