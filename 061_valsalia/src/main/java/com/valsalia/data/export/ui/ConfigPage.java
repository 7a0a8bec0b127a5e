package com.valsalia.data.export.ui;

import com.valsalia.data.export.jdbc.config.ClassRef;
import com.valsalia.data.export.jdbc.config.DriverEntry;
import com.valsalia.data.export.jdbc.config.DriverFactory;
import com.valsalia.data.export.jdbc.config.DriverStore;
import com.valsalia.data.export.mapping.ProductInfo;

import javax.swing.JOptionPane;

/**
 * The state of a driver config editor: the saved configs, the config being edited, its driver
 * class and the filter the listed driver classes pass.
 */
abstract class ConfigPage extends ErrorAwarePanel {

    protected final DriverStore configManager = DriverFactory.getStore();
    protected final ProductInfo resources = ProductInfo.getInstance();
    protected DriverEntry currentConfig;
    protected ClassRef driverClass;
    protected Comparable driverFilter;

    /**
     * Whether the config being edited isn't saved yet.
     */
    protected boolean isNewConfig() {
        return currentConfig == null || configManager.getEntry(currentConfig.getName()) == null;
    }

    protected void showErrorMessage(String message) {
        JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
