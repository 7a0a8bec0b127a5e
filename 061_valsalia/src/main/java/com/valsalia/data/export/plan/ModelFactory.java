package com.valsalia.data.export.plan;

import com.valsalia.data.export.dbtype.DbMapping;

public final class ModelFactory {

    private ModelFactory() {
    }

    /**
     * The type model from the mapping's source database to its target's types.
     */
    public static DbModel create(DbMapping mapping) {
        return new DbModel(mapping.getTargetProperty().getDataType());
    }
}
