/*
 * Builds per-region lookup maps from the postal JSON list and maps region names to the slots of
 * those maps. There are two regions, so regionCode and the two-element array from buildIndex must
 * stay in step.
 */
package com.valsalia.country;

import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.StringUtil;

class RegionIndex
{

    protected final static int REGION_US = 0;
    protected final static int REGION_CA = 1;
    protected final static int DEFAULT_REGION = REGION_CA;

    /**
     * Maps a United States or Canada name or code to its region index.
     * @param regionName region name or code
     * @return region index, or -1 when none matches
     */
    protected static int regionCode(String regionName)
    {
        // Matching ignores case and accepts the two- and three-letter codes, the English names and
        // the escaped names listed; anything else, or null, gives -1.
        if (regionName != null)
        {
            if ("US".equalsIgnoreCase(regionName))
                return REGION_US;
            else if ("CA".equalsIgnoreCase(regionName))
                return REGION_CA;
            else if ("USA".equalsIgnoreCase(regionName) || "United States".equalsIgnoreCase(regionName) || "\u7f8e\u56fd".equalsIgnoreCase(regionName)) 
                return REGION_US;
            else if ("CAN".equalsIgnoreCase(regionName) || "Canada".equalsIgnoreCase(regionName) || "\u52a0\u62ff\u5927".equalsIgnoreCase(regionName))
                return REGION_CA;
        }
        return -1; // means all region
    }

    protected static ObjectMap[] buildIndex(com.dorlafen.json.JsonArray json,
                                          String[] colNames,
                                          int codeColumn, int maxRefColumn,
                                          int valueColumn)
    {
        // Slot 0 holds REGION_US entries and slot 1 REGION_CA, each sized for rows times columns.
        ObjectMap[] index = new ObjectMap[2];
        for (int k = 0; k < index.length; k++)
            index[k] = new ObjectMap(
                    json.size() * colNames.length, true);
        // Rows are visited last to first, so if put replaces an existing key, a key shared by
        // several rows keeps the earliest row's value.
        for (int j = json.size() - 1; j >= 0; j--)
        {
            com.dorlafen.json.JsonObject entry = (com.dorlafen.json.JsonObject) json.get(j);
            int region = regionCode(entry.getString(colNames[codeColumn]));
            if (region < 0)
                continue;
            String value = entry.getString(colNames[valueColumn]);
            // Only the part before the first ';' is stored, e.g. "ON;Ontario" gives "ON"; a ';' at
            // position 0 leaves the value whole.
            int x = value.indexOf(';');
            if (x > 0)
                value = value.substring(0, x);
            for (int k = 0; k <= maxRefColumn; k++)
            {
                // Every ';'-separated part of each column up to maxRefColumn becomes a key, so one
                // row can add several keys.
                String[] v = StringUtil.split(entry.getString(colNames[k]), ';');
                for (int m = 0; m < v.length; m++)
                {
                    index[region].put(v[m], value);
                }
            }
        }
        return index;
    }

}
