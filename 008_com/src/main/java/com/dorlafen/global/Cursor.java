package com.dorlafen.global;

public interface Cursor extends DataSource {
    /**
     * Data source that also offers tryNext, which returns an Object.
     */
    Object tryNext();
}
