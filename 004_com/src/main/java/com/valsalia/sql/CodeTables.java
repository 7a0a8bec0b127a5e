package com.valsalia.sql;

import com.dorlafen.global.TableData;

class CodeTables
{

    protected final static short[] primaryTable = TableData.loadShortTables("")[0];

    protected final static short[] secondaryTable = TableData.loadShortTables("")[0];

    protected final static short[][] tableGroups = TableData.loadShortTables("");

}
