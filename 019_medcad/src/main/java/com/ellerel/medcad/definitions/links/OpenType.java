package com.ellerel.medcad.definitions.links;

/**
 * Ways for link plugins to specify of the navigation way (routing) should be performed.
 */
public enum OpenType {
    /**
     * Open in a newly created browser tab or window .
     */
    NEW_WINDOW,

    /**
     * Open the link in a same window.
     */
    SAME_WINDOW,

    /**
     * Open the link in the active viewport iframe.
     */
    ACTIVE_VIEWPORT_IFRAME
}
