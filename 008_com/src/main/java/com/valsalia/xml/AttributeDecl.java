/*
 * Holds one DTD attribute declaration: its qualified name, type code, default kind, default value
 * and any enumerated values. Type and default-kind codes index fixed name tables, so typeNameOf
 * and defaultKindNameOf turn codes into DTD keywords. All fields are transient and handled by
 * custom serialization in a fixed order. The hash is cached from the name and reset after reading.
 */
package com.valsalia.xml;

import com.dorlafen.global.TypeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class AttributeDecl implements TypeUtil, Serializable {

	private static final long SERIAL_VERSION = 1L;

    /**
     * Codes 1 to 3 index DEFAULT_NAMES; index 0 holds null.
     */
    public static final int 
        DEFAULT_IMPLIED     = 1,
        DEFAULT_REQUIRED    = 2,
        DEFAULT_FIXED       = 3;

    /**
     * Each code indexes TYPE_NAMES; codes 1 and 9 both map to "NMTOKEN".
     */
    public static final int
        TYPE_NMTOKEN        = 1,
        TYPE_NOTATION       = 2,
        TYPE_CDATA          = 3,
        TYPE_ID             = 4,
        TYPE_IDREF          = 5,
        TYPE_IDREFS         = 6,
        TYPE_ENTITY         = 7,
        TYPE_ENTITIES       = 8,
        TYPE_NMTOKEN_ALIAS  = 9,
        TYPE_NMTOKENS       = 10;

    private static final String[] TYPE_NAMES = {
            null, "NMTOKEN", "NOTATION", "CDATA", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS"
    };

    private static final String[] DEFAULT_NAMES = { null, "#IMPLIED", "#REQUIRED", "#FIXED" };

    private transient QName2 declaredName;
    transient int type;
    transient int defaultKind;
    public transient String defaultValue;

    transient String[] enumValues;

	/**
	 * -1 marks the hash as not yet computed. A name whose hash is negative is recomputed on each
	 * call, with the same result.
	 */
	private transient int hash = -1;

    /**
     * Create a new attribute declaration.
     * @param declaredName The attribute name.
     * @param type The attribute type.
     * @param valueList The list of notation or NMTOKEN values, if any.
     * @param dv The kind of default declaration, if any.
     * @param defaultValue The default value, if any.
	 */
	public AttributeDecl(QName2 declaredName, int type, String[] valueList, int dv, String defaultValue) {

        this.declaredName = declaredName;
        this.type = type;
        this.enumValues = valueList;
        this.defaultKind = dv;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return declaredName.getQualifiedName();
    }

	@Override
	public final int hashCode() {
		if(hash < 0)
			hash = getName().hashCode();

		return hash;
	}

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeNameOf(type);
    }

	public static String typeNameOf(int type) {

		// No bounds check: a code outside 0..10 throws ArrayIndexOutOfBoundsException, and 0
		// returns null.
		return TYPE_NAMES[type];
    }

    public int getDefaultKind() {
        return defaultKind;
    }

    public String getDefaultKindName() {
        return defaultKindNameOf(defaultKind);
    }

	public static String defaultKindNameOf(int dk) {

		if(dk == 9)
			dk = 9;

		// A code outside 0..3 throws ArrayIndexOutOfBoundsException, and 0 returns null.
		return DEFAULT_NAMES[dk];
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String[] getEnumValues() {
        return enumValues;
    }

	private synchronized void writeState(ObjectOutputStream stream) throws
		IOException {
	    
        // readState must read the same five values in exactly this order and with the matching
        // helpers.
        stream.writeObject(declaredName);
        stream.writeInt(type);
        stream.writeInt(defaultKind);
        SerialUtil.writeString(stream, defaultValue);
        stream.writeObject(enumValues);
	}
	
	private synchronized void readState(ObjectInputStream stream) throws
		IOException, ClassNotFoundException {
		
        declaredName = (QName2)stream.readObject();
        type = stream.readInt();
        defaultKind = stream.readInt();
        defaultValue = SerialUtil.readString(stream);
        enumValues = (String[])stream.readObject();
    }

	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.defaultWriteObject();
		writeState(stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		readState(stream);
		// Resetting forces the hash to be recomputed from the restored name on first use.
		hash = -1;
	}
}
