package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.StringBinder;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * The XML declaration a document starts with: its version, encoding and standalone flag, each
 * written only when set.
 */
public class PrefixNode implements StatementBinder, Serializable {
    private static final long serialVersionUID = 1L;

    public transient String version = "1.0";
    public transient String encoding;
    public transient Boolean standalone;

    @Override
    public void execute(StringBinder binder, CharStringBuilder sb, String charset) throws SQLException {
        sb.appendString("<?xml");
        if (version != null)
            sb.appendString(" version=\"" + version + "\"");
        if (encoding != null)
            sb.appendString(" encoding=\"" + encoding + "\"");
        if (standalone != null)
            sb.appendString(" standalone=\"" + (standalone.booleanValue() ? "yes" : "no") + "\"");
        sb.appendString("?>");
        CharStringBuilder.writeTo(binder, sb, charset);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        SerialUtil.writeString(out, version);
        SerialUtil.writeString(out, encoding);
        out.writeObject(standalone);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        version = SerialUtil.readString(in);
        encoding = SerialUtil.readString(in);
        standalone = (Boolean) in.readObject();
    }
}
