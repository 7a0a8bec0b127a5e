package com.valsalia.data.export.util;

import java.util.LinkedHashMap;

/**
 * A map keyed by strings (package paths), kept in the order they were added.
 */
public class StringKeyMap extends LinkedHashMap {
}
