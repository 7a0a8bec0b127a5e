/*
 * Holds one static short table, parsed once when the class initialises.
 */
package com.valsalia.xml;

import com.valsalia.global.ArrayUtil;

class Tables {

    protected final static short[][] table = ArrayUtil.parseShortTable("");
}
