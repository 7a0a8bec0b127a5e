package com.valsalia.data.export.plan;

import com.valsalia.data.export.model2.DataType;
import com.valsalia.data.export.model2.TypeRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * How the source database's data types map to the target database's.
 */
public class DbModel {

    private final TypeRegistry targetTypes;

    DbModel(TypeRegistry targetTypes) {
        this.targetTypes = targetTypes;
    }

    /**
     * The target type of the same name, else the first target type of the same JDBC type, else
     * UNKNOWN.
     */
    public DataType mapType(DataType source) {
        DataType type = targetTypes.getType(source.getTypeName());
        if (type != null) {
            return type;
        }
        for (Iterator i = targetTypes.getTypes().iterator(); i.hasNext(); ) {
            type = (DataType) i.next();
            if (type.getSqlType() == source.getSqlType()) {
                return type;
            }
        }
        return DataType.UNKNOWN;
    }

    /**
     * The target types that hold the source type's values: the mapped type and every target type
     * of the same JDBC type.
     */
    public DataType[] getCompatibleTypes(DataType source) {
        List result = new ArrayList();
        DataType mapped = mapType(source);
        if (mapped != DataType.UNKNOWN) {
            result.add(mapped);
        }
        for (Iterator i = targetTypes.getTypes().iterator(); i.hasNext(); ) {
            DataType type = (DataType) i.next();
            if (type != mapped && type.getSqlType() == source.getSqlType()) {
                result.add(type);
            }
        }
        return (DataType[]) result.toArray(new DataType[0]);
    }
}
