/*
 * Unchecked wrapper that carries BundleException and IOException failures out of PluginLoader, so
 * its methods need not declare them.
 */
package com.ellerel.pacs.gateway.osgi;

class PluginLoaderException extends RuntimeException {
    PluginLoaderException(Throwable cause) {
        super(cause);
    }
}
