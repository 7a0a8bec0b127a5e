package com.valsalia.sql.excel;

/**
 * A link from one package part to another, by the target's path.
 */
interface HasTarget {
    String getTarget();
}
