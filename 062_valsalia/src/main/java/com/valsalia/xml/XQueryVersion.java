package com.valsalia.xml;

/**
 * The version declaration that opens an XQuery text (xquery version "1.0" encoding "…";) as the
 * declaration scanner reads it.
 */
public class XQueryVersion {
    public String version;
    public String encoding;
}
