package com.valsalia.util;

/**
 * Maps the indexes of one workbook's fonts or formats to those of another.
 */
public interface IndexMap {

    int map(int index);
}
