package com.ellerel.pacs.gateway.plugin.qr;

/**
 * C-FIND query/retrieve level; the name is the value sent in (0008,0052).
 */
public enum Level {
    STUDY,
    SERIES
}
