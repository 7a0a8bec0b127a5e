package com.ellerel.meddream.service.export.types;

/**
 * ExportResult.downloadInProgress checks only for PROGRESS.
 */
public enum VolDownloadProgress {
    NONE,       // not started yet
    PROGRESS,   // download in progress
    COMPLETED   // download complete for individual volumes
}
