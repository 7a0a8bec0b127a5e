package com.valsalia.xml;

import com.dorlafen.global.CharStringBuilder;
import com.dorlafen.global.NextByteSource;
import com.dorlafen.global.StatementBinder;
import com.dorlafen.global.StringBinder;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * An XML element wrapped as a value whose only item is that element (its delegate), as a parsed
 * document holds its root; it writes itself as its element.
 */
public class ValueWrapper implements NextByteSource, StatementBinder, Serializable {
    private static final long serialVersionUID = 1L;

    private XmlNode delegate;

    public XmlNode getDelegate() {
        return delegate;
    }

    public void setDelegate(XmlNode delegate) {
        this.delegate = delegate;
    }

    @Override
    public byte nextByte() {
        return 30;
    }

    @Override
    public void execute(StringBinder binder, CharStringBuilder sb, String encoding) throws SQLException {
        delegate.execute(binder, sb, encoding);
    }
}
