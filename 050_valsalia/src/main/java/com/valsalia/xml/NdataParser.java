package com.valsalia.xml;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.WriteContext;
import com.valsalia.concurrent.FileFactory;
import java.sql.SQLException;

/**
 * Writer for an entity with a notation (NDATA) type.
 */
class NdataParser extends AbstractXmlWriter {

    protected String type = null;
    protected String name;
    String notation;

    /**
     * Get notation type.
     * @return notation type
     */
    public String getType() {
        return type;
    }

    /**
     * Get entity name.
     * @return entity name
     */
    public String getName() {
        return name;
    }

    /**
     * Construct a new NdataParser.
     * @param name   Entity name if any
     * @param type   Notation type
     * @param notation Notation name; an open fails while it is set
     * @param resource Resource passed to the base writer
     * @param executor Execution context
     */
    NdataParser(String name, String type, String notation, DatabaseFile resource, ExecutionContext executor) {
        super(resource, executor);
        this.type = type;
        this.name = name;
        this.notation = notation;
    }

    /**
     * Close this stream
     * @throws XmlException if closing fails
     */
    @Override
    public void close() throws XmlException {
        this.opened = false;
        writer = null;
    }

    /**
     * Open this stream
     * @throws XmlException if the notation is unknown, the stream is already open or opening fails
     */
    @Override
    public void open() throws XmlException {
        if (null != notation) {
            throw new XmlException(2, "3", "Unknown NDATA type '" + notation + "'");
        }
        if (this.opened)
            throw new XmlException(2, "2", null);

        try {
            WriteContext raf = FileFactory.open(connection, 6, 0x1000, this.executor);
            writer = new CharsetReader(declaration, raf, null);
        } catch (SQLException e) {
            throw new XmlException(2, "8", e.getMessage());
        }
        this.opened = true;
    }
}
