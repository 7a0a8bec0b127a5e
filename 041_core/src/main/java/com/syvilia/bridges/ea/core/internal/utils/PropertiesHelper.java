/*
 * Reads java.util.Properties from a disk path and writes properties into Eclipse workspace files:
 * either a map as "key = value" lines, or a single line holding an EA connection string. Both
 * writers overwrite an existing file or create a new one.
 */
package com.syvilia.bridges.ea.core.internal.utils;

import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class PropertiesHelper {

    /**
     * Properties.load on a byte stream decodes it as ISO 8859-1.
     */
    public static Properties loadProperties(String filePath) throws FileNotFoundException, IOException {
        Properties prop = new Properties();
        try(BufferedInputStream stream = new BufferedInputStream(new FileInputStream(filePath))){
            prop.load(stream);
        }
        return prop;
    }

    public static void saveToFile(IFile file, Map<String, String> properties, IProgressMonitor monitor) throws IOException, CoreException {
        String propertiesString = buildContents(properties);
        // Bytes are encoded with the parent container's default charset.
        try(InputStream stream = new ByteArrayInputStream(propertiesString.getBytes(file.getParent().getDefaultCharset()))){
            if(file.exists()) {
                file.setContents(stream, true, true, monitor);
            } else {
                file.create(stream, true, monitor);                
            }
        }
    }
    
    /**
     * Lines follow the map's iteration order.
     */
    private static String buildContents(Map<String, String> properties) {
        StringBuilder result = new StringBuilder();
        for (String key : properties.keySet()) {
            result.append(key + " = " + encode(properties.get(key)) + "\n");
        }
        return result.toString();
    }

    /**
     * Only backslashes are escaped, so C:\data is written as C:\\data and reads back through
     * Properties as C:\data.
     */
    private static String encode(String string) {
        return string.replace("\\", "\\\\");
    }

    /**
     * Writes one line, "EAConnectString:" followed by the connection string. The encrypted flag is
     * passed through to decide the string's form. Every failure, including CoreException, becomes
     * a RuntimeException that names the file.
     */
    public static void saveToFile(IFile file, EAConnectionString connectionString, boolean encrytped, IProgressMonitor monitor) {
        String fileContents = "EAConnectString:"
                + connectionString.getConnectionString(encrytped);
        try {
            ByteArrayInputStream inputStream =
                    new ByteArrayInputStream(fileContents.getBytes(file.getCharset()));
            if(file.exists()) {
                file.setContents(inputStream, true, true, monitor);
            } else {
                file.create(inputStream, true, monitor);                
            }
        } catch (Exception e) {
            throw new RuntimeException("Failed to save EA shortcut file: " + file, e);
        }
    }

}
