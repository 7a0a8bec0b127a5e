/*
 * Answers postal-region lookups from a JSON table that is loaded once from the class path when the
 * class initializes. Each lookup field (state, zip or country) gets its own lazily built pair of
 * maps from RegionIndex, one map per region. lookupRegion maps a key to the chosen field's value
 * and can narrow the search to one region. fieldIndex turns a field name into the slot used by
 * both lookupRegion and typeForRegion.
 */
package com.valsalia.country;

import com.dorlafen.global.ArgumentUtil;
import com.dorlafen.global.ObjectMap;

import java.sql.SQLException;

public class GeoLookup
{

    //------------------------------- Postal code -------------------------------------
    private static com.dorlafen.json.JsonArray geoList;
    private static final String[] geoKeys;
    protected static final int STATE_FIELD = 0;
    protected static final int ZIP_FIELD = 1;
    protected static final int COUNTRY_FIELD = 2;
    /**
     * One map array per entry of geoKeys, filled on first use; each array holds a US map and a CA
     * map, indexed by RegionIndex codes.
     */
    private static ObjectMap[][] indexCache;

    static
    {
        try
        {
            // The resource is read through the class loader of the class named here, which is
            // cached in map4ZipListClass; any Exception is only printed, leaving geoList null.
            geoList = (com.dorlafen.json.JsonArray)com.dorlafen.json.parse.JsonParser.parseStream(
                    (GeoLookup.map4ZipListClass == null ? (map4ZipListClass = classForName("com.valsalia.math.Map4ZipList")) : GeoLookup.map4ZipListClass).
                    getClassLoader().
                    getResourceAsStream(
                    "com/valsalia/xml/GeoZipList.json"), false, true);

        }
        catch (Exception ex)
        {
            System.err.println(ex);
        }
        geoKeys = new String[3];
        geoKeys[STATE_FIELD] = "state";
        geoKeys[ZIP_FIELD] = "zip";
        geoKeys[COUNTRY_FIELD] = "country";
        indexCache = new ObjectMap[geoKeys.length][];
    }

    protected static int fieldIndex(String name)
    {
        int fieldIndex = -1;
        if (name != null)
            fieldIndex = ArgumentUtil.indexOf(geoKeys,
                    (Object)name, true);
        // A null or unmatched name, such as "city", selects ZIP_FIELD.
        return fieldIndex < 0 ? ZIP_FIELD : fieldIndex;
    }

    protected static String lookupRegion(String zip, int fieldIndex,
                                         String regionName)
    {
        // build the index of this field once
        if (indexCache[fieldIndex] == null)
        {
            // Double-checked build: the second null test under the lock keeps two threads from
            // both building the same field's index.
            synchronized (geoList)
            {
                if (indexCache[fieldIndex] == null) // in case changed by another
                {
                    // Keys come from the state and zip columns (0 up to ZIP_FIELD) and map to this
                    // field's column, so a state code or a zip can be looked up either way.
                    indexCache[fieldIndex] = RegionIndex.buildIndex
                            (geoList, GeoLookup.geoKeys, GeoLookup.COUNTRY_FIELD,
                             GeoLookup.ZIP_FIELD, fieldIndex);
                }
            }
        }

        // For the zip field, a name longer than two characters is first mapped through
        // RegionTable. An unknown name gives null.
        if (zip.length() > 2 && fieldIndex == GeoLookup.ZIP_FIELD)
        {
            // Map a longer name to its code first; give up if it isn't known.
            zip = RegionTable.lookup(zip, 2, regionName);
            if (zip == null)
                return null;
        }

        int regionCode = RegionIndex.regionCode(regionName);
        String ret_ = null;
        if (regionCode < 0) // if regionCode unspecified, try all regions
        {
            // With no region given, regions are tried in index order, US before CA, and the first
            // hit wins; if nothing matches, the loop leaves null.
            for (int j = 0; j < indexCache[fieldIndex].length; j++)
            {
                ret_ = (String)indexCache[fieldIndex][j].
                        get(zip);
                if (ret_ != null)
                    return ret_;
            }
            return ret_;
        }
        else
            return (String)indexCache[fieldIndex][regionCode].get(
                    zip);
    }

    protected final static int typeForRegion(String geoMark) throws
            SQLException
    {
        // Unknown names map to the zip field and so return 255; the state field reaches the final
        // return of 2.
        switch (fieldIndex(geoMark))
        {
        case  ZIP_FIELD:
            return 255;
        case  COUNTRY_FIELD:
            return 2;
        }
        return 2;
    }

    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
            // Rethrown as an Error, which the static initializer's catch of Exception does not
            // intercept.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }


    static Class map4ZipListClass;
}
