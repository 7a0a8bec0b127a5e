/*
 * Declares lookups returning the plugin directory and the frontend plugin directory.
 */
package com.ellerel.medcad.services;

import java.nio.file.Path;

public interface ConfigurationService {

    Path getPluginsDirectory();

    Path getFrontendPluginsDirectory();
}
