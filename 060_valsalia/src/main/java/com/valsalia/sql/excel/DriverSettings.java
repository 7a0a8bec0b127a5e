package com.valsalia.sql.excel;

import java.util.Properties;

/**
 * Settings that hold for every connection of the driver; none is set unless a program sets it.
 */
class DriverSettings {
    static final Properties settings = new Properties();
}
