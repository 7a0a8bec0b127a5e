package com.dorlafen.sql;

/** An object of a statement that the plan listing (InformationParser) names by its value. */
public interface FieldValue {
    Object getValue();
}
