package com.valsalia.sql;

/**
 * What column readers read the rows of.
 */
public interface CursorOwner {
}
