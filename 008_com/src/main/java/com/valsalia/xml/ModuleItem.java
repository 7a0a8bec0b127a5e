package com.valsalia.xml;

/**
 * An item of an imported schema module, as a static context lists them under the module's
 * namespace URI.
 */
class ModuleItem {
}
