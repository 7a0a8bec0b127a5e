/*
 * Wraps an ImageIO reader so that try-with-resources disposes of it; close only calls dispose.
 */
package com.ellerel.meddream.util;

import javax.imageio.ImageReader;

public class AutoCloseImageReader implements AutoCloseable  {
    private final ImageReader reader;

    public AutoCloseImageReader(ImageReader reader) {
        this.reader = reader;
    }

    @Override
    public void close() {
        reader.dispose();
    }
}
