/*
 * Wraps an ImageIO writer so that try-with-resources disposes of it; close only calls dispose.
 */
package com.ellerel.meddream.util;

import javax.imageio.ImageWriter;

public class AutoCloseImageWriter implements AutoCloseable {
    private final ImageWriter writer;

    public AutoCloseImageWriter(ImageWriter writer) {
        this.writer = writer;
    }

    @Override
    public void close() {
        writer.dispose();
    }
}
