package com.dorlafen.table;

/**
 * A named part of a parse, as ParseHandler takes it; no caller asks more of it.
 */
public interface XPathName {
}
