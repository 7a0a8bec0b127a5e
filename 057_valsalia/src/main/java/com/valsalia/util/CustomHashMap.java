package com.valsalia.util;

import java.util.LinkedHashMap;

/**
 * A map whose keys iterate in the order they were first put, so paths are searched in the order
 * they were added.
 */
public class CustomHashMap extends LinkedHashMap
{
}
