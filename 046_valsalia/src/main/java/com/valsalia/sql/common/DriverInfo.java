package com.valsalia.sql.common;

/**
 * What a driver hands each database it opens. The drivers share one (HxttDriver.getDefaultContext);
 * the database keeps it for its lifetime.
 */
public class DriverInfo {
}
