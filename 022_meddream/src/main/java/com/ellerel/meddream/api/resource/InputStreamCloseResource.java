package com.ellerel.meddream.api.resource;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes reads to the wrapped stream and calls onClose once the stream is closed, so a download
 * can report that it has ended.
 */
public abstract class InputStreamCloseResource extends FilterInputStream {

    public InputStreamCloseResource(InputStream inputStream) {
        super(inputStream);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            onClose();
        }
    }

    public abstract void onClose();
}
