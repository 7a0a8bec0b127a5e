package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.BaseDescriptor;

/**
 * Interface that plugins with one descriptor must implement (e.g. Action plugins)
 */
public interface GetDescriptor {
    /**
     * @return this plugin descriptor
     */
    BaseDescriptor getDescriptor();
}
