package com.valsalia.data.export.dialect;

import com.valsalia.data.export.dialect2.Dialect;

import java.util.List;

/**
 * A database kind the export reads from or writes to: its dialect, its table types, its
 * driver classes and URL, and what it calls its namespaces.
 */
public interface DialectDescriptor {

   Dialect getKind();

   String getSchemaKind();

   List getTypes();

   List getDriverClassNames();

   String getDriverUrl();
}
