package com.ellerel.medcad.definitions.links;

import com.ellerel.medcad.definitions.behavior.GetDescriptors;
import com.ellerel.medcad.definitions.behavior.PluginSetup;

/**
 * Link plugin definition must implement this interface
 */
public interface LinksAPI extends PluginSetup, GetDescriptors {
    /**
     * @return Link plugin descriptor objects
     */
    @Override
    LinkDescriptor[] getDescriptors();
}
