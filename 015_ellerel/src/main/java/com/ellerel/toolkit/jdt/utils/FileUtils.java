/*
 * Loads a classpath resource through the thread's context class loader and returns its lines as a
 * set, rethrowing any failure unchecked.
 */
package com.ellerel.toolkit.jdt.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Set;
import java.util.stream.Collectors;

public class FileUtils {

    public static Set<String> fileContentToSet(String fileName) {

        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName)))) {

            // Duplicate lines collapse and order is not kept, so lines a, b, a yield {a, b}.
            return in.lines().collect(Collectors.toSet());
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
