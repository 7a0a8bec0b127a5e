/*
 * Contract for per-database connection hints: property names and a URL example, each looked up for
 * a driver.
 */
package com.valsalia.data.export.driverconfig;

import com.valsalia.data.export.driver.ConfigurableDriver;

public interface DriverSettings {

    public String[] getProperties(ConfigurableDriver driver);

    public String getUrlExample(ConfigurableDriver driver);
}
