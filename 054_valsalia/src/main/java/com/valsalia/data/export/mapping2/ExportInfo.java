package com.valsalia.data.export.mapping2;

import com.valsalia.data.export.dialect.DialectRegistry;
import com.valsalia.data.export.dialect.DialectDescriptor;
import com.valsalia.data.export.driver.config.DriverConfigs;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represent the Config info
 */
public final class ExportInfo {

    /**
     * The single instance
     */
    private static ExportInfo instance = new ExportInfo();

    /**
     * The ExportTypes
     */
    private List configs;

    /**
     * The title to show up on the GUI
     */
    private String title = null;

    /**
     * the subTitle to show up on the GUI
     */
    private String subtitle = null;

    /**
     * The text for add ExportType
     */
    private String addConfigText = null;

    /**
     * The default Driver.
     */
    private Comparable defaultDriver = null;

    private String homepageUrl = "";

    /**
     * Creates a new ExportInfo
     */
    private ExportInfo() {
        // configs must exist before initFields adds to it, and both must run before
        // collectDriverNames reads it to choose the default driver.
        configs = new ArrayList();
        this.initFields();
        defaultDriver = DriverConfigs.chooseDefault(this.collectDriverNames());
    }

    private void initFields() {

        title = "Acme Data Export 2007 -- Sybase2Ecxel";
        subtitle = "Config Sybase/HXTT Ecxel JDBC";
        addConfigText = "add New Sybase/HXTT Ecxel JDBC Config";
        homepageUrl = "http://www.acme.example/Sybase2excel.html";
        // Only the default dialect is registered, so the driver names come from its source and
        // target alone.
        configs.add(DialectRegistry.defaultDialect);

    }

    private String[] collectDriverNames() {
        List names = new ArrayList();
        Iterator it = this.configs.iterator();
        while (it.hasNext()) {
            // Each entry of configs is cast to DialectRegistry, so any other type added there
            // throws ClassCastException.
            DialectRegistry type = (DialectRegistry) it.next();
            DialectDescriptor source = type.getSource();
            DialectDescriptor target = type.getTarget();
            names.addAll(source.getDriverClassNames());
            names.addAll(target.getDriverClassNames());
        }

        return (String[]) names.toArray(new String[0]);
    }

    /**
     * Returns the list of the configured export types
     *
     * @return the list
     */
    public List getConfigs() {
        // Returns the live list, so additions made by callers change the configured export types.
        return configs;
    }

    public Comparable getDefaultDriver() {
        return defaultDriver;
    }

    /**
     * Gets the subtitle
     *
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Accesses the single instance
     *
     * @return the signle instance
     */
    public static ExportInfo getInstance() {
        // Created when the class is loaded, so the default driver is chosen only once.
        return instance;
    }

    /**
     * Returns the title for the GUI
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the text to be used for adding a ExportType
     *
     * @return the text
     */
    public String getAddConfigText() {
        return addConfigText;
    }

    /**
     * Returns the homepage url for Data Export
     *
     * @return the required info
     */
    public String getHomepageUrl() {
        return homepageUrl;
    }

}
