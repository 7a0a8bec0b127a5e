package com.valsalia.sql;

import com.valsalia.global.OptionMap;

/**
 * Parsed request 181, SET of connection settings.
 */
class SetRequest extends BaseNode {
    protected OptionMap settings;

    protected SetRequest() {
        nodeType = 181;
    }
}
