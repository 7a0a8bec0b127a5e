/*
 * Builds, once in the constructor, a catalog of JDBC driver class names grouped by source type, a
 * list of ExportOptions the wizard can offer, and connection property metadata keyed by target
 * provider. Each group's driver names are tried with Class.forName, and a TableFilter is created
 * from those that load. The constructor then installs two global filters on TableFilter, built
 * from every driver name gathered so far. Afterwards ExportWizardPanel reads getExportTypes and
 * getDriverFilter. getDriverFilter matches a TableFilter's driver class against the names stored
 * for the chosen type.
 */
package com.valsalia.data.export;

import com.valsalia.sql.driver.TableFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class DriverRegistry {

    /**
     * Every driver class name registered by the constructor, in registration order. Each group's
     * entries are the tail that was appended while that group was built.
     */
    List driverClasses = new ArrayList();

    /**
     * Maps a source type name to its own copied list of driver class names. loadDriverGroup,
     * getDriverFilter and findAvailableDriver read it.
     */
    private HashMap driversByGroup = new HashMap();

    /**
     * Maps a target provider name to a two-row table: row 0 holds property names and row 1 the
     * default value at the same index.
     */
    private HashMap metadataByKey = new HashMap();
    /**
     * ExportOptions entries in registration order. getExportTypes hands out this list itself.
     */
    List exportTypes = new ArrayList();

    /**
     *
     * @param options ExportOptions
     * @param type int
     * @return String[][]
     */
    String[][] getTypeMetadata(ExportOptions options, int type) {

        // Picks the lookup key by type: 1 uses the options' source type, 2 its target provider,
        // and any other value uses "Unknown". Metadata is stored only under target provider names,
        // so a missing key returns null.
        String key = "Unknown";
        if (type == 1) {
            key = options.getSourceType();
        } else if (type == 2) {
            key = options.getTargetProvider();
        }

        Object val = this.metadataByKey.get(key);
        return (val == null) ? null : (String[][]) val;
    }

    /**
     * 注册可以导出类型的信息，用map存储。
     * @param sourcetype String
     * @param sourceprovider String
     * @param targetprovider String
     * @param metadata String[][]
     */
    private final void registerType(String sourcetype, String sourceprovider,
                                    String targetprovider, String[][] metadata) {

        // A second registration with the same target provider replaces the earlier metadata, while
        // the type list still gains a new entry. With the constructor's values the label would
        // read "HXTT Text(CSV) Data To Oracle Database".
        this.metadataByKey.put(targetprovider, metadata);

        this.exportTypes.add(new ExportOptions(sourcetype +
                " Data To " +
                targetprovider,
                                               sourcetype,
                                               sourceprovider,
                                               targetprovider));
    }

    /**
     * Works like registerType, except that the label starts with prefix instead of the source
     * type. The constructor's call yields "CSV/PSV/TSV Data To Oracle Database", while the options
     * still carry "HXTT Text(CSV)" as source type.
     */
    private void registerTypeWithPrefix(String sourcetype,
                                        String sourceprovider,
                                        String prefix,
                                        String targetprovider,
                                        String[][] metadata) {

        this.metadataByKey.put(targetprovider, metadata);

        this.exportTypes.add(new ExportOptions(prefix +
                " Data To " +
                targetprovider,
                                               sourcetype,
                                               sourceprovider,
                                               targetprovider));
    }

    /**
     * 注册所支持导出的各项目
     *
     * 向drivers列表里面添加driver的class。
     *
     */
    public DriverRegistry() {

        ////////////////////////////////////
        //local variables!
        /////////////////////////////////////
        String prefix;
        // The constructor registers each driver group in turn, then the export type, and last
        // installs TableFilter's global filters. The filters come last so that they see every
        // driver name gathered.
        String sourcetype;
        String sourceprovider;
        String targetprovider;
        String[][] metadata;
        List predefinedDrivers;
        int count;

        ///////////////////////////////////////
        //load predefined drivers!
        ///////////////////////////////////////
        predefinedDrivers = new ArrayList();
        // count tracks how many Oracle class names were appended, so that the group can be cut off
        // the tail of driverClasses.
        count = 0;

        ////////////////////////////////////////////////////////////////////////////////
        //oracle drivers.
        ///////////////////////////////////////////////////////////////////////////////

        sourcetype = "Oracle";
        // The group block runs only when the name's hash equals the case constant. Each class name
        // is added only when its own hash equals its constant.
        switch (sourcetype.hashCode()) {

        case -1924994658:
            if ("oracle.jdbc.driver.OracleDriver".hashCode() ==
                -1281973655) {
                ++count;
                this.driverClasses.add(
                        "oracle.jdbc.driver.OracleDriver");
            }

            if ("oracle.jdbc.OracleDriver".hashCode() == 859120393) {
                ++count;
                this.driverClasses.add("oracle.jdbc.OracleDriver");
            }

            //load the oracle drivers!
            if (count > 0) {

                // The tail view is copied into a new ArrayList because a subList view of
                // driverClasses would fail with ConcurrentModificationException once later groups
                // append to it. With two names added and size 2, the copy covers indexes 0 up to
                // 2.
                this.driversByGroup.put(sourcetype,
                                        new ArrayList(this.driverClasses.subList(
                                                this.driverClasses.size() -
                                                count,
                                                this.driverClasses.size())));

                // Called after the map entry exists, because loadDriverGroup looks the group up by
                // name and returns quietly when it is absent.
                this.loadDriverGroup(sourcetype);
            }
        }

        ////////////////////////////////////////////////////////////////////////////////
        //hxtt text drivers.
        ///////////////////////////////////////////////////////////////////////////////
        sourcetype = "HXTT Text(CSV)";
        switch (sourcetype.hashCode()) {

        case -1536528018:

            if ("com.valsalia.sql.text.TextDriver".hashCode() == 277367786) {

                this.driverClasses.add("com.valsalia.sql.text.TextDriver");
                // Only one name is added here, so the group is the last single entry of
                // driverClasses. It is copied for the same reason as the Oracle group.
                this.driversByGroup.put(sourcetype,
                                        new ArrayList(this.driverClasses.subList(
                                                this.driverClasses.size() - 1,
                                                this.driverClasses.size())));

                this.loadDriverGroup(sourcetype);
            }
        }

        //for source config
        prefix = "CSV/PSV/TSV";
        sourcetype = "HXTT Text(CSV)";
        sourceprovider = "Oracle";
        targetprovider = "Oracle Database";
        metadata = null;
        String[][] _metadata = null;
        String[][] _metadata2 = null;
        // If this check fails, metadata stays null and the type is registered with null metadata,
        // so getTypeMetadata then returns null for "Oracle Database".
        if (sourcetype.hashCode() == -1536528018) {

            // Row 1 lines up with row 0 by index: index 18, csvfileExtension, defaults to "CSV",
            // and index 21, _CSV_Header, to "true". Every other default is empty.
            metadata = new String[][] { {
                    "host", "port", "serverType", "user", "password", "charSet",
                    "lockType", "lockTimeout", "cryptType", "cryptKey",
                    "storeCryptKey", "tmpdir", "delayedClose",
                    "maxIdleTime", "maxCacheSize", "schemaFile",
                    "odbcSchemaFile", "fileExtension",
                    "csvfileExtension", "_CSV_Separator", "_CSV_Quoter",
                    "_CSV_Header", "_CSV_Comment", "soloMode",
                    "readOnlyMode", "maxScanRows", "ignoreDirtyData"},
                        {
                        "", "", "", "", "", "", "", "", "", "", "", "",
                        "", "", "", "", "", "", "CSV", "", "", "true", "", "",
                        "", "", ""}};

            // Shares the very same name row as metadata and differs only in row 1:
            // csvfileExtension is "PSV" and _CSV_Separator is "|".
            _metadata = new String[][] { metadata[0],
                    {
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "PSV", "|", "", "true", "", "", "", "", ""}};

            // Same name row again, with csvfileExtension "TSV" and a tab as _CSV_Separator.
            _metadata2 = new String[][] { metadata[0],
                    {
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "TSV", "\t", "", "true", "", "", "", "", ""}};
        }

        //for target config
        this.registerTypeWithPrefix(sourcetype, sourceprovider,
                                    prefix,
                                    targetprovider,
                                    metadata);

        //generate the source driver filter
        String[] predefinedArray = new String[this.driverClasses.size()];
        // The array is a snapshot. Names added to driverClasses after this point are not seen by
        // either global filter.
        this.driverClasses.toArray(predefinedArray);

        TableFilter.setProviderFilter(createDriverFilter(
                predefinedArray));

        final String[] needDriverClass = predefinedArray;

        // Unlike createDriverFilter, this filter compares obj.toString() with the names and
        // answers 1, not -1, when nothing matches.
        TableFilter.setDriverFilter(new Comparable() {

            public int compareTo(Object obj) {

                String availableDriver = obj.toString();
                for (int i = 0; i < needDriverClass.length; ++i) {

                    if (needDriverClass[i].equals(
                            availableDriver)) {
                        return 0;
                    }
                }

                return 1;
            }
        });
    }



    /**
     * Callers get the live list, so any change they make shows up in later calls.
     */
    public List getExportTypes() {

        return this.exportTypes;
    }

    public Comparable getDriverFilter( ExportOptions options,boolean isSource) {

        // isSource picks the options' source type, otherwise its target type, as the key into
        // driversByGroup.
        String group = isSource ? options.getSourceType() : options.getTargetType();

        if (group == null) {
            // With no group, the returned filter answers 0 for every object and so lets every
            // driver through.
            return new Comparable() {
                public int compareTo(Object obj) {
                    return 0;
                }
            };
        }

        // The group's list is copied to an array, so the filter keeps the names as they are at
        // this moment.
        String[] drivers =
                              (String[]) ( (List) this.driversByGroup.get(group)).toArray(
                                              new String[0]);

        Comparable filter = this.createDriverFilter(drivers);

        return filter;
    }

    /**
     *
     * @param needDriverClass String[]
     * @return Comparable
     */
    public Comparable createDriverFilter(final String[] needDriverClass) {

        // The filter answers 0 only for a TableFilter whose driver class equals one of the given
        // names. It answers -1 for anything else, including a null or empty name array. For names
        // {"oracle.jdbc.OracleDriver"}, a TableFilter with that driver class gives 0, and one with
        // "com.valsalia.sql.text.TextDriver" gives -1.
        return new Comparable() {

            public int compareTo(Object obj) {

                if (!(obj instanceof TableFilter)) {
                    return -1;
                }

                if ( (needDriverClass == null) ||
                    (needDriverClass.length == 0)) {
                    return -1;
                }

                TableFilter provider = (TableFilter) obj;

                String availableDriver = provider.getDriverInfo().getDriverClass();
                for (int i = 0; i < needDriverClass.length; ++i) {

                    if (needDriverClass[i].equals(
                            availableDriver)) {
                        return 0;
                    }
                }

                return -1;
            }

            public String toString() {
                // The message names only the first driver class of the array.
                return "Please assign the package which should " +
                        needDriverClass[0];
            }
        };
    }

    ///////////////////////////////////////////////////////////////////////////
    //DriverManager
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 对于某一个组的驱动进行PNPL过滤下，等于loadDriver，将没有加入到ClassPath的类path移除掉。
     * 另外包含了create新的TableFilter实例的方法。
     * @param group String
     */
    public void loadDriverGroup(String group) {

        // Keeps only the group's driver classes that Class.forName can load. If at least one
        // loads, a TableFilter is constructed with the group name plus "(/in Classpath/)", for
        // example "Oracle(/in Classpath/)". The new instance is not stored here.
        List drivers = (List) this.driversByGroup.get(group);
        if (drivers == null) {
            return;
        }

        //remove the invalid driver!
        List availableDrivers = new ArrayList(drivers);

        // Walks backward so that remove(i) shifts only entries that were already checked. Working
        // on a copy leaves the registered group list unchanged.
        for (int i = availableDrivers.size() - 1; i >= 0; --i) {

            String availableDriver = (String) availableDrivers.get(i);

            try {
                Class.forName(availableDriver);

            } catch (Exception ex) {
                // Any exception from Class.forName, such as ClassNotFoundException, counts as the
                // driver being absent.
                availableDrivers.remove(i);
            }
        }

        //initialze the filter!
        if (availableDrivers.size() > 0) {
            new TableFilter(group +
                                  "(/in Classpath/)", availableDrivers);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    public String findAvailableDriver() {

        // Every exit of this method returns null. It walks the groups in HashMap order and stops
        // at the first driver class that loads, or that a registered TableFilter already uses.
        if (this.driversByGroup.size() <= 0) {
            return null;
        }

        Iterator groups = this.driversByGroup.keySet().iterator();
        while (groups.hasNext()) {

            String group = groups.next().toString();
            List drivers = (List) this.driversByGroup.get(group);
            for (int i = 0; i < drivers.size(); ++i) {

                String availableDriver = (String) drivers.get(i);

                try {

                    // Class.forName also initializes the class, so a driver found here has already
                    // run its static initializer.
                    Class.forName(availableDriver);

                    return null; //found the driver!

                } catch (Exception ex) {
                }

                //the driver is not added into class path!
                String[] filterProviders = com.valsalia.sql.driver.TableFilter.getProviderNames();
                // For a class that did not load, look for a registered TableFilter whose driver
                // class has the same name.
                for (int j = 0; j < filterProviders.length; ++j) {

                    if (com.valsalia.sql.driver.TableFilter.getProvider(filterProviders[j])
                            .
                            getDriverInfo().getDriverClass().equals(availableDriver)) {
                        //there is an available Filter item!
                        return null;
                    }
                }
            }
        }

        return null;
    }
}
