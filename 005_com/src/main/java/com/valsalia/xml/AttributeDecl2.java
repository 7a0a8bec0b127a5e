/*
 * Holds one attribute declaration: a qualified name, a type code, a default-kind code, an optional
 * default value and, for enumerated types, the allowed values. The int constants are both the
 * codes stored in type and defaultType and the indexes into two name tables, so getTypeName and
 * getDefaultTypeName turn a stored code into its keyword by direct lookup. asText exposes the
 * declaration as the text of its name. Every field is transient: writeObject and readObject run
 * the default mechanism first, then writeState and readState move the five fields in one fixed
 * order.
 */
package com.valsalia.xml;

import com.dorlafen.global.TextSource2;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * connect a name with a type
 */
public final class AttributeDecl2 implements TextSource2, Serializable {

    private static final long SERIAL_VERSION = 1L;
    public static final int DEFAULT_IMPLIED = 1;
    public static final int DEFAULT_REQUIRED = 2;
    public static final int DEFAULT_FIXED = 3;
    public static final int TYPE_NMTOKEN = 1;
    public static final int TYPE_NOTATION = 2;
    public static final int TYPE_CDATA = 3;
    public static final int TYPE_ID = 4;
    public static final int TYPE_IDREF = 5;
    public static final int TYPE_IDREFS = 6;
    public static final int TYPE_ENTITY = 7;
    public static final int TYPE_ENTITIES = 8;
    public static final int TYPE_ENUM_NMTOKEN = 9;
    public static final int TYPE_NMTOKENS = 10;
    /**
     * Slot 0 is null so each TYPE_ constant indexes its keyword directly; both TYPE_NMTOKEN (1)
     * and TYPE_ENUM_NMTOKEN (9) map to "NMTOKEN".
     */
    private static final String[] TYPE_NAMES = {
        null, // otherwize index offsets by 1
        "NMTOKEN",
        "NOTATION",
        "CDATA",
        "ID",
        "IDREF",
        "IDREFS",
        "ENTITY",
        "ENTITIES",
        "NMTOKEN",
        "NMTOKENS"
    };
    private static final String[] DEFAULT_NAMES = {
        null, // otherwize index offsets by 1
        "#IMPLIED",
        "#REQUIRED",
        "#FIXED"
    };
    private transient QName name;
    transient int type;
    transient int defaultType;
    public transient String defaultValue;
    transient String[] enumValues;

    /**
     * refvalue is stored as enumValues without checks, and the same array reference is what
     * getEnumValues later returns.
     */
    public AttributeDecl2(QName name, int type, String[] refvalue, int defaultType, String defaultValue) {
        this.name = name;
        this.type = type;
        this.enumValues = refvalue;
        this.defaultType = defaultType;
        this.defaultValue = defaultValue;
    }

    public String asText() {
        return name.asText();
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName(type);
    }

    /**
     * Direct index into TYPE_NAMES: 0 gives null, and a code below 0 or above 10 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String typeName(int type) {
        return TYPE_NAMES[type];
    }

    public int getDefaultType() {
        return defaultType;
    }

    public String getDefaultTypeName() {
        return defaultTypeName(defaultType);
    }

    /**
     * Same lookup in DEFAULT_NAMES, e.g. DEFAULT_FIXED (3) gives "#FIXED"; only codes 0 to 3 are
     * in range.
     */
    public static String defaultTypeName(int type) {
        if (type == TYPE_ENUM_NMTOKEN) {
            type = TYPE_ENUM_NMTOKEN;
        }
        return DEFAULT_NAMES[type];
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns the enumerated values.
     * @return String[]
     */
    public String[] getEnumValues() {
        return enumValues;
    }

    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        s.writeObject(name);
        s.writeInt(type);
        s.writeInt(defaultType);
        XmlUtils.writeNullableString(s, defaultValue);
        s.writeObject(enumValues);
    }

    /**
     * Reads in exactly the order writeState writes, so changing one means changing the other.
     */
    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        name = (QName) s.readObject();
        type = s.readInt();
        defaultType = s.readInt();
        defaultValue = XmlUtils.readNullableString(s);
        enumValues = (String[]) s.readObject();
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        s.defaultWriteObject();
        writeState(s);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        readState(s);
    }
}
