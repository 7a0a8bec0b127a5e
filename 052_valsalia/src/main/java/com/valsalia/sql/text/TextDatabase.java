/*
 * Lets a caller ask for the widest value held in one column.
 */
package com.valsalia.sql.text;

interface TextDatabase
{
    int getMaxColumnWidth(int column);
}
