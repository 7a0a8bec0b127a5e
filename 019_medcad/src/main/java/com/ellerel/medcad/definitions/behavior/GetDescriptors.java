package com.ellerel.medcad.definitions.behavior;

import com.ellerel.medcad.definitions.BaseDescriptor;

/**
 * Interface that plugins with multiple descriptors must implement (Link plugins)
 */
public interface GetDescriptors {
    /**
     * @return this plugin descriptors
     */
    BaseDescriptor[] getDescriptors();
}
