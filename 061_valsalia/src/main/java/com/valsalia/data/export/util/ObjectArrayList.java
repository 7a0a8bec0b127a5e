package com.valsalia.data.export.util;

import java.util.ArrayList;

/**
 * The list the export tool keeps its schemas, tables, columns and mappings in.
 */
public class ObjectArrayList extends ArrayList {
}
