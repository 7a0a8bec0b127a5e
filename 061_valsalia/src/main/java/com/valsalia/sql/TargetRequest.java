/*
 * Request node of type 0x45 that bundles a target connection info, a list for results and an extra
 * value, each stored as given.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

class TargetRequest extends BaseIndex {

    /**
     * 请求参数
     */
    protected com.valsalia.sql.common.ConnectionInfo target;

    /**
     * 返回结果
     */
    protected ObjectArrayList results;

    /**
     * 额外数据
     */
    protected Object value;

    protected TargetRequest(com.valsalia.sql.common.ConnectionInfo target, ObjectArrayList results,
            Object value) {
        type = 0X45;
        this.target = target;
        this.results = results;
        this.value = value;
    }

}
