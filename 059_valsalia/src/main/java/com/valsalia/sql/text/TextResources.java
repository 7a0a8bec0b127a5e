package com.valsalia.sql.text;

import com.valsalia.archive.ResourceRegistry;

/**
 * The registry that open text tables are kept in while idle, one for the JVM.
 */
class TextResources {
    private static final ResourceRegistry registry = new ResourceRegistry();

    static ResourceRegistry getRegistry() {
        return registry;
    }
}
