package com.ellerel.toolkit.jdt.decoder;

/**
 * A pixel decoder that wraps a pixel reader and reports which reader that is.
 */
public interface CustomPixelDecoder {

    Class getPixelReaderClass();
}
