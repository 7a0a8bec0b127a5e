package com.valsalia.sql;

import com.valsalia.global.OptionMap;

/**
 * Parsed request 182, RESET of connection settings.
 */
class ResetRequest extends BaseNode {
    protected OptionMap settings;

    protected ResetRequest() {
        nodeType = 182;
    }
}
