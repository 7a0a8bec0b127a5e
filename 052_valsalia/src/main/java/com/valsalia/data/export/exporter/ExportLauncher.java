package com.valsalia.data.export.exporter;

/**
 * Entry point whose main method does nothing with its arguments.
 */
public class ExportLauncher
{
    public static void main(final String[] args) {
    }
}
