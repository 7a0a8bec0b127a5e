package com.valsalia.query;

/**
 * The sorted keys an index is rebuilt from: for each key its bytes and its record number, in key
 * order. The index builders read them in the forms their pages need.
 */
public interface KeySource {
    /**
     * The number of keys.
     */
    int size();

    int count();

    /**
     * Copies key i into buffer.
     */
    void getKey(int i, byte[] buffer);

    /**
     * Copies key i into buffer from offset.
     */
    void getKey(int i, byte[] buffer, int offset);

    void readKey(int i, byte[] buffer);

    void readKey(int i, byte[] buffer, int offset);

    /**
     * Copies the record number of key i, low byte first, into buffer from offset.
     */
    void getRecordNumber(int i, byte[] buffer, int offset);

    void readReference(int i, byte[] buffer, int offset);

    /**
     * Copies the record number of key i, low byte first, and then its key into buffer.
     */
    void getEntry(int i, byte[] buffer);

    /**
     * The size of the temporary store the keys are kept in.
     */
    int getBufferLimit();

    int tempStore();

    int getTempStore();
}
