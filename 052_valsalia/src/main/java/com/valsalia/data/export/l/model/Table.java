package com.valsalia.data.export.l.model;

import java.util.List;

/**
 * <p>Table Datatype</p>
 */

public interface Table extends DataObject { //表
    /**
     * When false, getColumns throws, as it does in both table classes.
     */
    boolean isColumn();      // 能否返回列

    List getColumns();    // 返回列

    Qualifier getOwner();    // 返回表的主（此表包含在主标识里）

    boolean isEnabled(); //Table could disabled!
}
