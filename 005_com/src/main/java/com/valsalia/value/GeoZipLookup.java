/*
 * Answers lookups between state and zip values for the two countries CountryCodes2 knows, using a
 * JSON list loaded at class initialisation. The tables for each output field are built on first
 * use, under a lock on the list, and then shared by all callers. A lookup normalises zip input
 * when zip is the output, then searches the given country's table or, with no recognised country,
 * each table in index order until one has the key.
 */
package com.valsalia.value;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.parse.JsonParser;

import java.sql.SQLException;

/**
 * Lookup for GeoZip.
 *
 */
public class GeoZipLookup {
    /**
     * Stays null when the resource can't be loaded, since the exception is only printed.
     */
    private static JsonArray geoZipList;

    // cached class used to reach the class loader holding GeoZipList.json
    static Class mapZipListClass;

    static {
        try {
            // The resource is read through the class loader of the named class, so it is found
            // wherever that class was loaded from.
            geoZipList = (JsonArray) JsonParser.parseStream(
                    (mapZipListClass == null ? (mapZipListClass = classForName(
                            "com.valsalia.math.Map4ZipList")) :
                     mapZipListClass).getClassLoader().getResourceAsStream(
                    "com/valsalia/xml/GeoZipList.json")
                    , false, true);
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    private final static String[] fieldNames = {"state", "zip", "country"};
    protected final static int STATE_INDEX = 0;
    protected final static int ZIP_INDEX = 1;
    protected final static int COUNTRY_INDEX = 2;

    /**
     * Each row stays null until lookup first asks for that output field.
     */
    private static ObjectHashMap[][] lookupTables
    // [fieldIndex][countryIndex]
            = new ObjectHashMap[fieldNames.length][];

    /**
     * Matching ignores case; null or unknown names fall back to ZIP_INDEX, so "State" gives 0 and
     * "city" gives 1.
     */
    protected static int fieldIndex(String name) {
        int r = -1;
        if (name != null) {
            r = ArrayUtil.indexOf(fieldNames, name.toLowerCase());
        }
        return r < 0 ? ZIP_INDEX
                       : r;
    }

    protected static String lookup(String value, int outputFieldIndex,
                                   String country) {
        // The null test is repeated inside the lock so only one thread builds the tables for a
        // field.
        if (lookupTables[outputFieldIndex] == null) {
            synchronized (geoZipList) {
                if (lookupTables[outputFieldIndex] == null) {
                    // Keys come from the state and zip columns and map to the requested output
                    // field.
                    lookupTables[outputFieldIndex] = CountryCodes2.buildTables(
                            geoZipList,
                            fieldNames,
                            COUNTRY_INDEX,
                            ZIP_INDEX,
                            outputFieldIndex
                            );
                }
            }
        }

        // When zip is the output field, inputs longer than two characters go through
        // ZipCodes.normalize with the country, and a null result ends the lookup with null.
        if (value.length() > 2 && outputFieldIndex == ZIP_INDEX) {
            value = ZipCodes.normalize(value, 2, country);

            if (value == null) {
                /* not a valid zip */
                return null;
            }
        }

        int ci = CountryCodes2.countryIndex(country);

        ObjectHashMap t = null;
        String r = null;

        if (ci < 0) {
            // no country given: try every country
            for (int i = 0;
            i < lookupTables[outputFieldIndex].length; i++) {
                t = lookupTables[outputFieldIndex][i];
                r = (String) t.get(value);

                if (r != null) {
                    break;
                }
            }
        }
        else {
            t = lookupTables[outputFieldIndex][ci];
            r = (String) t.get(value);
        }
        return r;
    }

    /**
     * The label goes through fieldIndex, so unknown labels count as zip and get 255, while state
     * and country both report 2.
     */
    public static final int getColumnSize(String columnLabel)
            throws SQLException {
        switch (fieldIndex(columnLabel)) {
        case ZIP_INDEX:   return 255;
        case COUNTRY_INDEX:
            return 2;
        default:
            return 2;
        }
    }

    /**
     * @param className String 类全名
     * @return Class 根据类全名加载得到的类
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            NoClassDefFoundError ncdfe = new NoClassDefFoundError(ex.
                    getMessage());
            throw ncdfe;
        }

    }
}
