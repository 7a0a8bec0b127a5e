/*
 * Eagerly created singleton holding fixed display strings, a list of mapping registries and a
 * version object. The private constructor fills the strings and adds the default registry to the
 * driver list. It then gathers the driver names of every registry's source and target types and
 * passes them to DriverFactory.createFilter, whose result becomes the version. getDrivers returns
 * the live list, not a copy.
 */
package com.valsalia.data.export.mapping;

import com.valsalia.data.export.jdbc.config.DriverFactory;
import com.valsalia.data.export.dbtype.DbMappingRegistry;
import com.valsalia.data.export.dbtype.DbType;
import com.valsalia.data.export.util.ObjectArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProductInfo {

    private static ProductInfo instance = new ProductInfo();

    private String productName = null;

    private String title = null;

    private String newConfigLabel = null;

    private Comparable version = null;

    private String website = "";

    private List drivers = new ArrayList();

    public static ProductInfo getInstance() {
        return instance;
    }

    public String getProductName() {
        return productName;
    }

    public String getTitle() {
        return title;
    }

    public String getNewConfigLabel() {
        return newConfigLabel;
    }

    public Comparable getVersion() {
        return version;
    }

    public String getWebsite() {
        return website;
    }

    public List getDrivers() {
        return drivers;
    }

    /**
     * initFields must run first, because collectDriverNames iterates the list it fills.
     */
    private ProductInfo() {
        initFields();
        String[] names = collectDriverNames();
        version = DriverFactory.createFilter(names);
    }

    private void initFields() {
        productName = "Acme Data Export 2010 -- Text2DB2";
        title = "Config DB2/HXTT Text(CSV) JDBC";
        newConfigLabel = "add New DB2/HXTT Text(CSV) JDBC Config";
        website = "http://www.acme.example/text2db2.html";
        drivers.add(DbMappingRegistry.defaultSet);
    }

    /**
     * Names are appended registry by registry, source type's names before target type's; every
     * list entry must be a DbMappingRegistry or the cast fails.
     */
    private String[] collectDriverNames() {
        final List names = new ObjectArrayList();
        DbType sType = null;
        DbType tType = null;
        for (Iterator i = drivers.iterator(); i.hasNext(); ) {
            DbMappingRegistry dialect = (DbMappingRegistry) i.next();
            sType = dialect.getSource();
            tType = dialect.getTarget();
            names.addAll(sType.getDriverNames());
            names.addAll(tType.getDriverNames());
        }
        return (String[]) names.toArray(new String[0]);
    }
}
