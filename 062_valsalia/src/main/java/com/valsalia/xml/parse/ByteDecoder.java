/*
 * Contract for turning bytes into XML chars: unit sizes give bytes per char, and consumedProgress
 * receives bytes read and chars written.
 */
package com.valsalia.xml.parse;

import com.valsalia.xml.SchemaException;

public interface ByteDecoder {

    int getMinUnitSize();

    int getMaxUnitSize();

    void decodeUntilTag(byte[] inputData, int inputStart, int inputLimit,
            char[] outputData, int outputStart, int outputLimit, int[] consumedProgress);

    void decodeStrict(byte[] inputData, int inputStart, int inputLimit,
            char[] outputData, int outputStart, int outputLimit,
            int[] consumedProgress) throws SchemaException ;
}
