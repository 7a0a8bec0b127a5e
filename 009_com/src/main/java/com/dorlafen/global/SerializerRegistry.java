/*
 * Finds a ValueHook for a type id byte and uses it to write or read one value. A single static
 * instance keeps three things: a list of id ranges, each with a class name; a table from TYPE_
 * constant to range; and a per-id cache of writers. The first lookup of an id inside a registered
 * range loads the named class by reflection and caches that writer for every id in the range.
 * registerWriter and installWriter fill the cache directly.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public class SerializerRegistry {

    private IntHashMap serializersById = new IntHashMap();
    
    /**
     * This is declared before the static block so the instance exists when that block registers
     * the ranges.
     */
    private static SerializerRegistry instance = new SerializerRegistry();
    
    public static final int TYPE_JSON = 1;
    public static final int TYPE_XML = 2;
    public static final int TYPE_SQL = 3;
    public static final int TYPE_EXCEL = 4;
    public static final int TYPE_PDF = 5;
    public static final int TYPE_GO = 6;

    private ObjectArrayList ranges = new ObjectArrayList();

    private IntHashMap descriptorsById = new IntHashMap();
    
    static {
        instance.register(TYPE_JSON, (byte) 31, (byte) 36, "com.dorlafen.json.JsonObjectWriter");

        instance.register(TYPE_XML, (byte) -95, (byte) -92, "com.valsalia.xml.SimpleElementWriter");

        instance.register(TYPE_SQL, (byte) 71, (byte) 73, "com.dorlafen.sql.SimpleJdbcWriter");
        
        instance.register(TYPE_PDF, (byte) 113, (byte) 122, "com.valsalia.pdf.object.SimplePDFObjectWriter");

        instance.register(TYPE_GO, (byte) -63, (byte) -34, "com.dorlafen.go.object.GoObjectWriter");

        instance.register(TYPE_EXCEL, (byte) -31, (byte) -30, "com.valsalia.sql.excel.SimpleCellWriter");
    }

    /**
     * Returns the writer for a type id, loading the class of its registered range on first use.
     */
    private ValueHook resolveWriter(byte typeId) {
        ValueHook writer = (ValueHook) this.serializersById.get(typeId);
        if (writer == null) {
            UnsignedPair found = null;
            // The cache is keyed by the signed byte, which is how installWriter stores it, while
            // the range search uses the id masked to 0 to 255.
            int id = typeId & 0xff;
            for (int i1 = 0; i1 < this.ranges.size(); i1++) {
                UnsignedPair candidate = (UnsignedPair) this.ranges.get(i1);
                if (id >= candidate.first && id <= candidate.second) {
                    found = candidate;
                    break;
                }
            }
            if (found != null) {
                try {
                    // If loading or construction fails, writer stays null and installWriter
                    // ignores it. The next lookup of any id in that range then searches and tries
                    // to load again.
                    writer = (ValueHook) Class.forName(found.label).getConstructor(null).newInstance(null);
                } catch (Exception e) {
                }
                installWriter(writer, found.first, found.second);
            }
            return writer;
        }
        return writer;
    }

    private void register(int id, byte from, byte to, String label) {
        UnsignedPair range = new UnsignedPair(from, to, label);
        this.ranges.add(range);
        this.descriptorsById.put(id, range);
    }

    /**
     * An id with no registered range is ignored. Otherwise the writer is cached for the whole
     * range, so no reflective load ever happens for those ids.
     */
    public static void registerWriter(int id, ValueHook writer) {
        UnsignedPair range = (UnsignedPair) instance.descriptorsById.get(id);
        if (range != null) {
            installWriter(writer, range.first, range.second);
        }
    }

    public static void installWriter(ValueHook writer, int from, int to) {
        if (writer != null) {
            for (int i2 = from; i2 <= to; i2++) {
                Object o = instance.serializersById.put((byte) i2, writer);
                // Replacing a writer with one of the same class is silent; a different class is
                // reported on standard error but still replaces the old one.
                if (o != null && !o.getClass().getName().equals(writer.getClass().getName())) {
                    System.err.println("Inner warning: replace serializer " + o.getClass().getName()
                            + writer.getClass().getName() + " for type id " + i2);
                }
            }
        }
    }

    public static boolean writeTo(ByteBuilder gwBuilder, ByteSource byteMap) throws SQLException {
        ValueHook hook = instance.resolveWriter(byteMap.nextByte());
        if (hook != null) {
            return hook.writeValue(gwBuilder, null, byteMap);
        } else {
            return false;
        }
    }

    /**
     * The byte at the index returned by c0.next() selects the writer, which then reads from the
     * same cursor; with no writer, ByteBuilder.LOCK is returned.
     */
    public static Object readValue(byte[] in, ByteCursor c0) throws SQLException {
        ValueHook hook = instance.resolveWriter(in[c0.next()]);
        if (hook != null) {
            return hook.readValue(in, c0);
        } else {
            return ByteBuilder.LOCK;
        }
    }

}
