package com.dorlafen.global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/** Resources read whole, as the country tables load their data. */
public final class ResourceReader {
    private ResourceReader() {
    }

    /** The texts of the named resources; an empty name gives no resource, so nothing is read. */
    public static String[] readAll(String names) throws SQLException {
        if (names == null || names.length() == 0) {
            return new String[] {null};
        }
        String[] list = names.split(",");
        String[] texts = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            texts[i] = read(list[i].trim());
        }
        return texts;
    }

    static String read(String name) throws SQLException {
        InputStream in = ResourceReader.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        if (in == null) {
            throw ExceptionFactory.create("Resource " + name + " is missing.", 393216);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw ExceptionFactory.create("Failed to read resource " + name + ": " + e.getMessage(), 393216);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // read already
            }
        }
    }
}
