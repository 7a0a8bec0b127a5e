package com.valsalia.ui;

/**
 * The kinds of wizard panels that name themselves.
 */
public enum PanelKind {
    TABLE_CONFLICT,
    EXPORT
}
