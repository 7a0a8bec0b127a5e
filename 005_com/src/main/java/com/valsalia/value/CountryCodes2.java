/*
 * Maps country names to table indexes and builds per-country lookup tables from a JSON array of
 * geographic rows. countryIndex recognises two-letter, three-letter, English and Chinese names for
 * two countries, ignoring case. buildTables fills one ObjectHashMap per country, mapping each key
 * found in the lookup columns to the row's data field.
 */
package com.valsalia.value;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.TextUtils;
import com.dorlafen.json.JsonArray;
import com.dorlafen.json.JsonNode;

class CountryCodes2{
    protected final static int US_INDEX = 0;
    protected final static int CA_INDEX = 1;
    protected final static int CANADA_INDEX = 1;

    /**
     * Indexes 0 and 1 match the two tables buildTables allocates; null or unrecognised names give
     * -1, which callers must check.
     */
    protected static int countryIndex(String country) {
        if (country != null) {
            if ("US".equalsIgnoreCase(country)) {
                return US_INDEX;
            }
            else if ("CA".equalsIgnoreCase(country)) {
                return CA_INDEX;
            }
            else if ("USA".equalsIgnoreCase(country) ||
                     "United States".equalsIgnoreCase(country)
                     || "美国".equalsIgnoreCase(country)) {
                return US_INDEX;
            }
            else if ("CAN".equalsIgnoreCase(country) ||
                     "Canada".equalsIgnoreCase(country)
                     || "加拿大".equalsIgnoreCase(country)) {
                return CA_INDEX;
            }
        }

        return -1;
    }

    protected static ObjectHashMap[] buildTables(
        JsonArray geoList, String[] fieldNames, int countryCodeFieldIndex,
        int lookupKeyIndex,
        int dataFieldIndex) {
        // One table per country index, sized to row count times field count.
        ObjectHashMap[] tables = new ObjectHashMap[2];
        for (int i = 0; i < tables.length; i++) {
            tables[i] = new ObjectHashMap(
                geoList.size() * fieldNames.length,
                true);
        }

        // Rows are visited from last to first and stored with putIfAbsent, so on a repeated key
        // the row latest in the list is kept.
        for (int k = geoList.size() - 1; k >= 0; k--) {
            JsonNode row = (JsonNode) geoList.getElement(k);
            int countryIndex = countryIndex(row.getText(fieldNames[
                                             countryCodeFieldIndex]));

            if (countryIndex < 0) {
                /* unknown country */
                continue;
            }

            // Only the data field's text before the first ';' is stored: "Ontario;ON" becomes
            // "Ontario". A ';' at index 0 is kept, since the cut needs semi > 0.
            String r = row.getText(fieldNames[dataFieldIndex]);
                      int semi = r.indexOf(';');
                       if (semi > 0) {
                          r = r.substring(0, semi);
                     }

            // Every column from 0 up to and including lookupKeyIndex supplies keys, each possibly
            // a ';'-separated list, all mapped to the same data value.
            for (int col = 0; col <= lookupKeyIndex; col++) {
                String[] cc = TextUtils.splitToArray(row.getText(fieldNames[col]), ';');
                for (int i = 0; i < cc.length; i++) {
                    tables[countryIndex].putIfAbsent(cc[i], r);
                }
            }
        }
        return tables;
    }

}
