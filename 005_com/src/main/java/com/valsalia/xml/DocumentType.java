/*
 * Represents a DOCTYPE declaration and renders it through invoke: "<!DOCTYPE", a space, the root
 * name, the external ids when present, the internal subset between brackets when present, and a
 * closing '>', after which the builder goes to CharBuilder.flushTo. The class has no constructor
 * of its own, so the four public fields are set directly; all are transient and written by hand as
 * root name, external ids, entity table, internal subset.
 */
package com.valsalia.xml;

import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlCallback;
import com.dorlafen.global.SqlErrorHandler;
import com.dorlafen.global.ValueWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * DOCTYPE declaration
 *
 */
public class DocumentType implements SqlCallback, Serializable {

    private static final long SERIAL_VERSION = 1L;
    public transient String rootName;
    public transient String[] externalIds;
    public transient XmlDeclaration entityTable;
    public transient ObjectList internalSubset;

    public void invoke(SqlErrorHandler error, CharBuilder b, String indent) throws SQLException {
        b.appendString("<!DOCTYPE");
        b.appendChar(' ');
        b.appendString(rootName);
        if (externalIds!=null) {
            XmlUtils.appendExternalId(b, externalIds);
        }
        if (internalSubset!=null) {
            b.appendChar('[');
            // The internal subset list is rendered by ValueWriter.writeValue with this type byte
            // and the same error handler and indent.
            ValueWriter.writeValue((byte) -94, error, b, internalSubset, indent);
            b.appendChar(']');
        }
        b.appendChar('>');
        CharBuilder.flushTo(error, b, indent);
    }

    private synchronized void writeState(ObjectOutputStream s) throws IOException {
        XmlUtils.writeNullableString(s, rootName);
        s.writeObject(externalIds);
        s.writeObject(entityTable);
        s.writeObject(internalSubset);
    }

    /**
     * Reads in the order writeState writes.
     */
    private synchronized void readState(ObjectInputStream s) throws IOException, ClassNotFoundException {
        rootName = XmlUtils.readNullableString(s);
        externalIds = (String[]) s.readObject();
        entityTable = (XmlDeclaration) s.readObject();
        internalSubset = (ObjectList) s.readObject();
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
