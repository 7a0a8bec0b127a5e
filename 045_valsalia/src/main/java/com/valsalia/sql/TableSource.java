package com.valsalia.sql;

/** A table or view a database has opened, which its object cache hands again (TableFactory). */
public interface TableSource {
}
