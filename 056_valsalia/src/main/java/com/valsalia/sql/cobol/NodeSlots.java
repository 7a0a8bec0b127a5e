/*
 * Pairs an int array with an array of further NodeSlots.
 */
package com.valsalia.sql.cobol;

class NodeSlots {
    int[] values;
    NodeSlots[] children;
}
