package com.valsalia.sql;

/**
 * A row as a row buffer holds it; each driver's rows extend it.
 */
public abstract class Record {
}
