package com.valsalia.sql.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialArray;
import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;
import javax.sql.rowset.serial.SerialRef;

/** Values of a served result set made fit to cross RMI by value. */
final class SerialValues {
    private SerialValues() {
    }

    /** A stream over bytes that travels with its bytes. */
    static final class Bytes extends InputStream implements Serializable {
        private byte[] data;
        private transient ByteArrayInputStream in;

        Bytes(byte[] data) {
            this.data = data;
            this.in = new ByteArrayInputStream(data);
        }

        public int read() {
            return in.read();
        }

        public int read(byte[] b, int off, int len) {
            return in.read(b, off, len);
        }

        public int available() {
            return in.available();
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            in = new ByteArrayInputStream(data);
        }
    }

    /** A reader over text that travels with its text. */
    static final class Chars extends Reader implements Serializable {
        private char[] data;
        private transient CharArrayReader in;

        Chars(char[] data) {
            this.data = data;
            this.in = new CharArrayReader(data);
        }

        public int read(char[] b, int off, int len) throws IOException {
            return in.read(b, off, len);
        }

        public void close() {
            in.close();
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
            s.defaultReadObject();
            in = new CharArrayReader(data);
        }
    }

    static InputStream stream(InputStream in) throws SQLException {
        if (in == null || in instanceof Serializable)
            return in;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return new Bytes(out.toByteArray());
        } catch (IOException e) {
            throw new SQLException("Failed to read the stream: " + e, e);
        }
    }

    static Reader reader(Reader in) throws SQLException {
        if (in == null || in instanceof Serializable)
            return in;
        try {
            StringBuilder out = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.append(buf, 0, n);
            return new Chars(out.toString().toCharArray());
        } catch (IOException e) {
            throw new SQLException("Failed to read the stream: " + e, e);
        }
    }

    static Blob blob(Blob b) throws SQLException {
        return b == null || b instanceof Serializable ? b : new SerialBlob(b);
    }

    static Clob clob(Clob c) throws SQLException {
        return c == null || c instanceof Serializable ? c : new SerialClob(c);
    }

    static Array array(Array a) throws SQLException {
        return a == null || a instanceof Serializable ? a : new SerialArray(a);
    }

    static Ref ref(Ref r) throws SQLException {
        return r == null || r instanceof Serializable ? r : new SerialRef(r);
    }

    /** Any value: large objects and streams as above, anything else not serializable as its text. */
    static Object value(Object o) throws SQLException {
        if (o == null)
            return null;
        if (o instanceof Blob)
            return blob((Blob) o);
        if (o instanceof Clob)
            return clob((Clob) o);
        if (o instanceof Array)
            return array((Array) o);
        if (o instanceof Ref)
            return ref((Ref) o);
        if (o instanceof InputStream)
            return stream((InputStream) o);
        if (o instanceof Reader)
            return reader((Reader) o);
        return o instanceof Serializable ? o : o.toString();
    }
}
