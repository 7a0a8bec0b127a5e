package com.dorlafen.sql;

/**
 * The kind of database each driver type reads: the embedded and the plain Access driver (types
 * 10 and 9) read the same Access files, so both give 9.
 */
public final class DriverTypes {
    private DriverTypes() {
    }

    public static int forCode(int typeCode) {
        return typeCode == 10 ? 9 : typeCode;
    }
}
