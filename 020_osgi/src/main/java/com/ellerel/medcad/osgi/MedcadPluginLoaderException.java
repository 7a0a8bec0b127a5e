/*
 * Unchecked wrapper that carries framework, file and plugin failures out of the loader.
 */
package com.ellerel.medcad.osgi;

class MedcadPluginLoaderException extends RuntimeException {

    MedcadPluginLoaderException(Throwable cause) {
        super(cause);
    }
}
