/*
 * Paradox settings: an example text listing three URL forms (a directory or zip path, a host and
 * port, or an HTTP URL) and 17 property names.
 */
package com.valsalia.data.export.settings;

final class ParadoxSettings extends SettingsBase {

  ParadoxSettings() {
    // Starts with <html> and uses <br> so that an HTML-aware label shows one form per line.
    this.urlExample = ("<html>jdbc:paradox:/DirectoryPathOrZipfilePath or <br>"
        + "jdbc:paradox://host:port/[DatabasePath] or <br>"
        + "jdbc:paradox:http://httpURL");

    propertyNames = new String[] {
        "host", "port", "serverType", "user", "password",
        "charSet", "lockType", "lockTimeout",
        "cryptType", "cryptKey", "storeCryptKey",
        "tmpdir", "delayedClose", "maxIdleTime", "maxCacheSize",
        "versionNumber", "blockSize"
    };
  }
}
