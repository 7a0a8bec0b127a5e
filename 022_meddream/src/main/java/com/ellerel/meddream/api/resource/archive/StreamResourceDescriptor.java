package com.ellerel.meddream.api.resource.archive;

import java.io.InputStream;

/**
 * One exported instance: its content, its name and the format it was written in.
 */
public class StreamResourceDescriptor {
    private final InputStream inputStream;
    private final String name;
    private final Format format;

    public StreamResourceDescriptor(InputStream inputStream, String name, Format format) {
        this.inputStream = inputStream;
        this.name = name;
        this.format = format;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getName() {
        return name;
    }

    public Format getFormat() {
        return format;
    }
}
