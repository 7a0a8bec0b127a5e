package com.valsalia.data.export;

/**
 * Told when a mapping is added to the export (with its table) or removed from it (with whether
 * its table went too).
 */
public interface ExportListener {

    boolean onFilterChanged(TableMapping mapping, TableRef table);

    boolean onFlagChanged(TableMapping mapping, boolean tableRemoved);
}
