package com.ellerel.medcad.definitions;

/**
 * Enumeration of all available options where plugins can be positioned.
 */
public enum Position {
    /**
     * Plugin can be positioned both in viewer and search form pages.
     */
    ALL,

    /**
     * Plugin can be positioned in viewer page only.
     */
    VIEWER,

    /**
     * Plugin can be position in search page only.
     */
    SEARCH
}
