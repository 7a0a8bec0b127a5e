/*
 * Routes custom serialization by a type byte to handlers kept in an IntHashMap on one shared
 * instance. The static block records a byte range and a class name for each of six type ids. The
 * first lookup of a byte inside a range loads that class reflectively and registers it for the
 * whole range, and setSerializer can install a handler for a range by its type id. serialize and
 * deserialize fall back to false or ByteBuilder.LOCK when no handler is found.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public class SerializerRegistry {
    private IntHashMap serializers = new IntHashMap();

    private static SerializerRegistry instance = new SerializerRegistry();

    public static final int JSON_TYPE = 1;
    public static final int XML_TYPE  = 2;
    public static final int SQL_TYPE  = 3;
    public static final int EXCEL_TYPE  = 4;

    public static final int PDF_TYPE  = 5;
    public static final int GO_TYPE  = 6;


    private ObjectList ranges = new ObjectList();
    private IntHashMap classNames = new IntHashMap();

    /**
     * Handlers are keyed by the signed byte, while the range search widens it to 0..255 with &
     * 0xff.
     */
    private CustomTypeHandler getSerializer(byte type) {
        CustomTypeHandler ret = (CustomTypeHandler)serializers.get(type);
        if (ret == null) {
            // try class loading.
            Version rangeDef = null;
            int t = (int)type&0xff;
            for (int i = 0; i < ranges.length(); i++) {
                Version r = (Version)ranges.get3(i);
                if (t >= r.major && t <= r.minor) {
                    rangeDef = r;
                    break;
                }
            }
            if (rangeDef != null) {
                try {
                	// Any failure to load or construct the class leaves ret null; registerRange
                	// then does nothing, so the next lookup tries loading again.
                	ret = (CustomTypeHandler)Class.forName(rangeDef.label).getConstructor(null).newInstance(null);
                } catch (Exception e) {}
                registerRange(ret, rangeDef.major, rangeDef.minor);
            }
        }
        return ret;
    }

    /**
     * The range goes into the ordered search list and is also stored under typeId, so
     * setSerializer can find it by id.
     */
    private void register(int typeId, byte startTypeRange, byte endTypeRange, String className) {
        Version rangeDef = new Version(startTypeRange, endTypeRange, className);
        ranges.add(rangeDef);
        classNames.put(typeId, rangeDef);
    }
    /**
     * A typeId with no recorded range is ignored.
     */
    public static void setSerializer(int typeId, CustomTypeHandler handler) {
        Version range = (Version)instance.classNames.get(typeId);
        if (range != null) {
            registerRange(handler, range.major, range.minor);
        }
    }
    public static void registerRange(CustomTypeHandler obj, int start, int end) {
        if (obj == null) {
            return;
        }
        for (int k = start; k <= end; k++) {
            // Keys are narrowed to byte to match the lookup in getSerializer, so k = 200 is stored
            // under -56.
            Object old = instance.serializers.put((byte) k, obj);
            // Replacing a handler is allowed; a warning goes to standard error only when the class
            // name differs.
            if (old != null && !old.getClass().getName().equals(obj.getClass().getName())) {
                System.err.println("Inner warning: replace serializer " + old.getClass().getName() +
                    obj.getClass().getName() + " for type id " + k);
            }
        }
    }

    public static boolean serialize(ByteBuilder bw, ByteSupplier content) throws SQLException {
        CustomTypeHandler  serializer = instance.getSerializer(content.get2());
        if (serializer != null) {
            return serializer.tryWriteCustom(bw, null , content);
        } else {
            return false;
        }
    }

    public static Object deserialize(byte[] buf, int[] offset) throws SQLException {
        CustomTypeHandler  serializer = instance.getSerializer(buf[offset[0]]);
        if (serializer != null) {
            return serializer.readCustom(buf, offset);
        } else {
            return ByteBuilder.LOCK;
        }
    }
    static {
        // These calls run after instance is created, because static initializers run in textual
        // order and the instance field comes first.
        instance.register(JSON_TYPE, (byte)31, (byte)36, "com.dorlafen.json.JsonObjectWriter");
        instance.register(XML_TYPE, (byte)161, (byte)164, "com.valsalia.xml.SimpleElementWriter");
        instance.register(SQL_TYPE, (byte)71, (byte)73, "com.dorlafen.sql.SimpleJdbcWriter");
        instance.register(PDF_TYPE, (byte)113, (byte)122, "com.valsalia.pdf.object.SimplePDFObjectWriter");
        instance.register(GO_TYPE, (byte)193, (byte)222, "com.dorlafen.go.object.GoObjectWriter");
        instance.register(EXCEL_TYPE, (byte)225, (byte)226, "com.valsalia.sql.excel.SimpleCellWriter");
    }
}
