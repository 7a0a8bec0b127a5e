package com.valsalia.concurrent;

import java.util.HashMap;

/**
 * The values a query's external variables are bound to, by name.
 */
public class AttributeSet extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
