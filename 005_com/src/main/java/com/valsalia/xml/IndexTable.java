package com.valsalia.xml;

/**
 * Index of a parsed document's elements, held by its ResultStream; nothing in this part builds
 * one.
 */
public class IndexTable {
}
