package com.valsalia.sql.text;

import com.valsalia.sql.HxttDriver;

/**
 * Text (CSV) data driver
 *
 */
public class TextDriver extends HxttDriver {

    static {
        // An instance is registered when the class is initialized, so loading the class is enough
        // to register the driver.
        HxttDriver.registerDriver(new TextDriver());
    }

    public TextDriver() {
        super(3);
    }

    /**
     * Release shared resources.
     */
    public static final void releaseAll() {
        // Static, so this clears TextTableStore's shared table cache rather than on any one connection.
        TextTableStore.clearTableCache();
    }

    /**
     * Returns the trial version name
     *
     * @return A trial version name
     */
    protected static String getTrialVersionName() {
        return "30 day Trial Version 4.2";
    }

    /**
     * Returns the driver description
     *
     * @return A driver description
     */
    private static final String getDriverDescription() {

        return "Acme Text (CSV) JDBC3.0 Driver (Version 4.2.019) For Evaluation Purpose. Compiled: December 09, 2008";
    }

    /**
     * Prints the driver description.
     *
     * @param args ignored
     */
    public static void main(String[] args) {
        // Only prints the description; args are not read.
        System.out.println(getDriverDescription());
    }
}
