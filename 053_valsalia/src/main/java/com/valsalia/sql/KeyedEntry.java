package com.valsalia.sql;

/**
 * An entry of a KeyedList, found by its int key.
 */
class KeyedEntry
{
	int key;
}
