package com.valsalia.data.export.connection;

import com.valsalia.data.export.model.database.DatabaseKind;
import java.util.List;

/**
 * One side of a conversion: a kind of database with its URL prefix, driver names and the
 * conversions it allows.
 */
public interface DatabaseDescriptor {
  DatabaseKind getDatabaseType();

  String getUrlPrefix();

  String getSchemaKeyword();

  List getPropertyList();

  List getConversions();
}
