package com.dorlafen.global;

/**
 * A range of type bytes, from minId to maxId (0 to 255), and the codec class that reads and writes
 * them.
 */
class SerializerRange {
    final int minId;
    final int maxId;
    final String className;

    SerializerRange(byte minId, byte maxId, String className) {
        this.minId = minId & 0xFF;
        this.maxId = maxId & 0xFF;
        this.className = className;
    }
}
