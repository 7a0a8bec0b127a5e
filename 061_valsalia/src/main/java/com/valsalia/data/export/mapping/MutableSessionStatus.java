package com.valsalia.data.export.mapping;

/**
 * The settable side of a mapping's column state.
 */
interface MutableSessionStatus extends SessionStatus {

    void setIgnoreErrors(boolean ignore);

    void setExportData(boolean export);

    void setExportSchema(boolean schema);

    void setExportIndexes(boolean indexes);

    void setDryRun(boolean dry);

    void setOptions(Compatibility result);
}
