package com.valsalia.data.export.model2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The data types of one database, read from its DatabaseMetaData.getTypeInfo.
 */
public final class TypeRegistry {

    private final List types = new ArrayList();
    private final HashMap byName = new HashMap();

    TypeRegistry() {
    }

    /**
     * Reads the types of the database behind the connection, in place of those read before. A
     * failed read is printed and leaves the types read so far.
     */
    public void init(Connection connection) {
        types.clear();
        byName.clear();
        ResultSet rs = null;
        try {
            rs = connection.getMetaData().getTypeInfo();
            while (rs.next()) {
                String name = rs.getString(1);
                if (name == null || byName.containsKey(name.toUpperCase())) {
                    continue;
                }
                DataType type = new DataType(name, rs.getInt(2), rs.getInt(3), rs.getString(6),
                        rs.getInt(7), rs.getBoolean(12), rs.getInt(14), rs.getInt(15));
                types.add(type);
                byName.put(name.toUpperCase(), type);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * The type of that name, in any case; null when the database has none.
     */
    public DataType getType(String name) {
        if (name == null) {
            return null;
        }
        return (DataType) byName.get(name.toUpperCase());
    }

    /**
     * The types in the order the database lists them.
     */
    public List getTypes() {
        return new ArrayList(types);
    }
}
