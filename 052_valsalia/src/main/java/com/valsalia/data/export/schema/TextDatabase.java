/*
 * Singleton descriptor for delimited text. It has three required but disabled entries, for CSV,
 * PSV and TSV, which can only be link targets. It also has one enabled TEXT(CSV) entry, which can
 * only be a source.
 */
package com.valsalia.data.export.schema;

import com.valsalia.data.export.jdbc.util.DbType;

class TextDatabase extends CatalogDatabase {
    private static Database INSTANCE = new TextDatabase();

    /**
     * Positional 27-entry settings passed as raw property names. The three arrays differ only in
     * the label entry and the entry after it, which is empty for CSV, a pipe for PSV and a tab for
     * TSV.
     */
    private String[] csvSettings = new String[]{"", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "CSV", "", "", "true",
            "", "", "", "", ""};

    private String[] psvSettings = new String[]{"", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "PSV", "|", "",
            "true", "", "", "", "", ""};

    private String[] tsvSettings = new String[]{"", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "TSV", "\t", "",
            "true", "", "", "", "", ""};

    private TextDatabase() {
        super(DbType.TEXT, "jdbc:text:/");

        addColumn("CSV(comma separated values)", typeMap, csvSettings, false,
                true);
        addColumn("PSV(pipe separated values)", typeMap, psvSettings, false,
                true);
        addColumn("TSV(tab separated values)", typeMap, tsvSettings, false,
                true);
        // As the only enabled entry, it yields the single link TEXT(CSV) to DB2 in
        // LinkRegistry.DEFAULT.
        addColumn("TEXT(CSV)", typeMap, null, true, false);

        driverClassNames = new String[]{"com.valsalia.sql.text.TextDriver"};
    }

    public static Database getInstance() {
        return INSTANCE;
    }
}
