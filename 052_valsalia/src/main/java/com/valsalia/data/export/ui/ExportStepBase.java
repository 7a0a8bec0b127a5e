package com.valsalia.data.export.ui;

import com.valsalia.data.export.driver.DriverFactory;
import com.valsalia.data.export.driver.DriverLocation;
import com.valsalia.data.export.driver.DriverStore;
import com.valsalia.data.export.driver.ConfigurableDriver;
import com.valsalia.data.export.exporter.ExportConfig;

/**
 * The base panel which holds the selected source driver of a step.
 */
abstract class ExportStepBase extends ExceptionReportingPanel
implements Refreshable
{
    ConfigurableDriver currentSource = null;
    
    DriverLocation sourceHolder = null;

    /**
     * The registry and the configuration are fetched once, when each panel is created.
     */
    DriverStore connectionRegistry = DriverFactory.getDriverStore();
    
    ExportConfig defaultSettings = ExportConfig.getInstance();
    
    
    Comparable comparableKey = null;
    

    /**
     * @see Refreshable#refresh()
     */
    public void refresh()
    {
    }

    /**
     * @return Returns the selected source.
     */
    public ConfigurableDriver getSource()
    {
        return currentSource;
    }
    
    /**
     * Tells whether no usable source is selected: none, an unnamed one, or
     * one the registry does not know.
     */
    public boolean isIncomplete()
    {
        // The tests short-circuit in this order, so getName() is only called on a non-null source
        // and the registry is only asked about a non-empty name.
        boolean result = currentSource==null
            ||currentSource.getName()==null
            ||currentSource.getName().length()==0
            ||connectionRegistry.readDriver(currentSource.getName())
            ==null;
        return result;
    }
}
