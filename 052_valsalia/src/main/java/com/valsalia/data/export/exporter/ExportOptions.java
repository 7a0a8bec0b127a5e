/*
 * Declares setters for an export run's format, drop-first, table creation, truncate, commit and
 * dry-run options, on top of MappingFlags.
 */
package com.valsalia.data.export.exporter;

interface ExportOptions extends MappingFlags {

    void setFormat(final CompatibilityLevel format);

    void setDropFirst(final boolean dropFirst);

    void setCreateTable(final boolean createTable);

    void setTruncate(final boolean truncate);

    void setCommit(final boolean commit);

    void setDryRun(final boolean dryRun);
}
