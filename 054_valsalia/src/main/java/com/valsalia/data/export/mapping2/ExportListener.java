package com.valsalia.data.export.mapping2;

/**
 * Receives the text an export job reports as it runs.
 */
public interface ExportListener {

    void onOutput(String text);
}
