package com.ellerel.medcad.definitions;

/**
 * Enumeration of all plugin type definitions.
 */
public enum PluginType {
    /**
     * Plugins that when clicked perform a server-side action or render client-side forms.
     */
    ACTION,

    /**
     * Plugins that open third party sites or applications.
     */
    LINK,

    /**
     * Plugin should measure the image data and send the measured data values to the platform.
     */
    MEASUREMENT,

    /**
     * Plugin should render a custom (desired by plugin developer) user interface, after which it
     * should send the data back to the platform. For instance, generate a PDF and save a reference
     * to it as a DICOM SR object.
     */
    MODAL
}
