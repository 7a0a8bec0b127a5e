package com.valsalia.global;

/**
 * A source that answers the engine's extension calls; AbstractTable3 declares it, with its own
 * invoke and getExtra steps. Written from AbstractTable3, the only file that names it.
 */
public interface ExtensionHandler {
}
