package com.dorlafen.json;

import com.dorlafen.global.Options;

/**
 * The hook the JSON values are written to and read from SerialBuffer with. By default there is
 * none: SerialBuffer writes the JSON nodes, which are Serializable, through Java serialization.
 */
final class SerialHook {
    private SerialHook() {
    }

    static Options getDefault() {
        return null;
    }
}
