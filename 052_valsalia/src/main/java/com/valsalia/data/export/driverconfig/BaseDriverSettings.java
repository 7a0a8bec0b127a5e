/*
 * Stores a driver's URL example and property names in fields that subclasses set; both getters
 * ignore the driver argument.
 */
package com.valsalia.data.export.driverconfig;

import com.valsalia.data.export.driver.ConfigurableDriver;

class BaseDriverSettings implements DriverSettings {

    protected String  urlExample;
    protected String[]  properties;

    @Override
    public String[] getProperties(ConfigurableDriver driver) {
        return this.properties;
    }

    @Override
    public String getUrlExample(ConfigurableDriver driver) {
        return this.urlExample;
    }
}
