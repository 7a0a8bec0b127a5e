/*
 * Declares a store of table export items: listing tables and views for optional source and target
 * qualifiers, adding and finding items, and counting, resetting and stepping through them.
 */
package com.valsalia.data.export.exporter;

import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;
import java.sql.SQLException;
import java.util.List;

public interface TableLister{

    List listTables(final Qualifier sourceTable, final Qualifier targetTable);

    List listViews(final Qualifier sourceTable, final Qualifier targetTable);

    void add(final TableDescriptor item);

    int size();

    void reset();

    boolean hasNext();

    TableDescriptor findItem(final Table sourceTable, final Qualifier sourceTable2) throws SQLException;
}
