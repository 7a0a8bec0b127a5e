/*
 * Registers an instance through HxttDriver.register when the class loads, offers releaseAll to
 * empty the table cache, and has main print the version text.
 */
package com.valsalia.sql.cobol;

import com.valsalia.sql.HxttDriver;

public class CobolDriver extends HxttDriver {

    static {
        HxttDriver.register(new CobolDriver());
    }

    public static final void releaseAll() {
        CobolTable.clearTableCache();
    }

    public CobolDriver() {
        super(15);
    }

    private static final String versionString() {

        return "Acme Cobol JDBC3.0 Driver (Version 4.0.011) For Evaluation Purpose. Compiled: March 20, 2019";

    }

    public static void main(String[] args) {
        System.out.println(versionString());
    }
}
