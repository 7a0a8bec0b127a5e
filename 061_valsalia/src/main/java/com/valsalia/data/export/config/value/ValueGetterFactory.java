package com.valsalia.data.export.config.value;

import com.valsalia.data.export.model.QuoteStyle;

public final class ValueGetterFactory {

    /**
     * The connection properties the text driver reads.
     */
    private static final String[] TEXT_PROPERTIES = {"fileExtension", "csvfileExtension",
            "_CSV_Separator", "_CSV_EOL", "_CSV_Quoter", "_CSV_Header", "_CSV_ColumnCount4EmptyFile",
            "_CSV_Comment", "soloMode", "readOnlyMode", "maxScanRows", "maxScanRows4ColumnCount",
            "ignoreDirtyData", "schemaFile", "odbcSchemaFile", "createMissingFile4odbcSchemaFile",
            "lockTimeout", "maxIdleTime", "timezone"};

    private ValueGetterFactory() {
    }

    /**
     * The text kind names its driver's properties; the other kinds take none here.
     */
    public static ValueGetter forKind(QuoteStyle kind) {
        final String[] names = kind == QuoteStyle.TEXT ? TEXT_PROPERTIES : new String[0];
        final String label = kind + " connection properties";
        return new ValueGetter() {
            public String getValueName(Object context) {
                return label;
            }

            public String[] getValues(Object context) {
                return names.clone();
            }
        };
    }
}
