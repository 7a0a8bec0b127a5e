/*
 * Loads a field-description file into identification, key, condition and field sections. A file
 * whose first byte is not '#' is first parsed as XML. If the XML parse fails, the page cache is
 * reopened and the file is read again as line-based text, with '#'-prefixed section headers. A
 * SQLException on either path closes the cache and is rethrown. toXfdBytes later renders the
 * loaded fields as record-description text.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileHandle;
import com.valsalia.concurrent.PageCache;
import com.valsalia.concurrent.PageCacheFactory;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.ValueUtil;
import com.valsalia.xml.AttributeList;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlParseException;
import com.valsalia.xml.parse.XmlParser;

import java.sql.SQLException;

/**
 * An XFD mapping
 */

class XfdDefinition {

    /**
     * These section ids drive the text reader's switch. -1 means no section has been seen yet.
     */
    private static final int SECTION_IDENTIFICATION = 1;

    private static final int SECTION_KEY = 2;

    private static final int SECTION_CONDITION = 3;

    private static final int SECTION_FIELD = 4;

    IdentificationSection identification;

    XfdKeys keys;

    ConditionSection conditions;

    /**
     * fields is still null after the XML path fails, and the constructor takes that as the signal
     * to run the text reader.
     */
    FieldSection fields;

    XfdDefinition(FileHandle file, ConnectionConfig config) throws SQLException {
        PageCache cache = PageCacheFactory.open(file, 6, 4096, config);
        // A leading '#' means text format, so the XML attempt is skipped.
        if (cache.readByte(0L) != '#') {
            try {
                XmlElement xfdfile = XmlParser.parse(file, cache, false, config).getDocument().root;
                // Every missing required element raises error 786689 with the file's name.
                if (!xfdfile.getName().equals("xfd:xfdfile")) {
                    throw ErrorFactory.createException(
                            new StringBuffer().append("Missed xfd:xfdfile element in ").append(file.getName()).toString(),
                            786689);
                }
                XmlElement mitehe;
                mitehe = XmlParser.getChild(xfdfile, "xfd:identification");
                if (mitehe == null) {
                    throw ErrorFactory.createException(new StringBuffer()
                            .append("Missed xfd:identification element in ").append(file.getName()).toString(),
                            786689);
                } else {
                    this.identification = new IdentificationSection();
                    identification.readAttributes(new AttributeList(mitehe.element));
                }
                mitehe = XmlParser.getChild(xfdfile, "xfd:keys");
                if (mitehe == null) {
                    throw ErrorFactory.createException(
                            new StringBuffer().append("Missed xfd:keys element in ").append(file.getName()).toString(),
                            786689);
                } else {
                    this.keys = new XfdKeys();
                    this.keys.readKeys(mitehe);
                }
                mitehe = XmlParser.getChild(xfdfile, "xfd:conditions");
                this.conditions = new ConditionSection();
                this.conditions.readConditionCount(mitehe);
                mitehe = XmlParser.getChild(xfdfile, "xfd:fields");
                this.fields = new FieldSection();
                this.fields.readHeader(mitehe);
            } catch (XmlParseException xe) {
                cache.close();
                cache = PageCacheFactory.open(file, 6, 4096, config);
            } catch (SQLException e) {
                cache.close();
                throw e;
            }
        }
        // This runs for '#' files and for files whose XML parse failed.
        if (fields == null) {
            try {
                readTextSections(cache, config.encoding);
            } catch (SQLException e) {
                cache.close();
                throw e;
            }
        }
        cache.close();
        cache = null;
    }

    /**
     * Each section reader re-reads from filePos and returns the bytes it consumed, and filePos
     * advances by that amount. Blank lines and '#' lines advance by their own length. Lines seen
     * before any known section are skipped.
     */
    private void readTextSections(PageCache file, String encoding) throws SQLException {
        int filePos = 0;
        ByteWriter buffer = new ByteWriter(100);
        byte[] temporary = new byte[512];
        int sectionId = -1;
        // The loop ends when readLine returns 0 or less.
        for (int len = 0; (len = file.readLine(filePos, buffer, temporary)) > 0;) {
            String line = buffer.getString(encoding);
            if (line == null || line.length() <= 0) {
                filePos += len;
            } else {
                if (line.charAt(0) == '#') {
                    int newId = sectionIdOf(line);
                    // '#' lines that are not a known header leave the current section unchanged,
                    // so they act as comments.
                    if (newId > 0) {
                        sectionId = newId;
                    }
                    filePos += len;
                } else {
                    // A first line starting with "XFD,03," has no section headers. Each reader
                    // then moves the next line to the following section in fixed order:
                    // identification, key, condition, field.
                    if (filePos == 0 && line.startsWith("XFD,03,")) {
                        sectionId = SECTION_IDENTIFICATION;
                    }
                    switch (sectionId) {
                    case SECTION_IDENTIFICATION:
                        if (identification == null) {
                            identification = new IdentificationSection();
                        }
                        filePos += identification.readIdentification(file, filePos, buffer, temporary, encoding);
                        if (identification.version == 3) {
                            sectionId = SECTION_KEY;
                        }
                        break;
                    case SECTION_KEY:
                        if (keys == null) {
                            keys = new XfdKeys();
                        }
                        filePos += keys.readKey(file, filePos, buffer, temporary, encoding);
                        if (identification != null && identification.version == 3) {
                            sectionId = SECTION_CONDITION;
                        }
                        break;
                    case SECTION_CONDITION:
                        if (this.conditions == null) {
                            this.conditions = new ConditionSection();
                        }
                        filePos += this.conditions.parseConditions(file, filePos, buffer, temporary, encoding);
                        if (identification != null && identification.version == 3) {
                            sectionId = SECTION_FIELD;
                        }
                        break;
                    case SECTION_FIELD:
                        if (fields == null)
                            fields = new FieldSection();
                        filePos += fields.parseFieldSection(file, filePos, buffer, temporary, encoding,
                                identification == null ? 5 // Default is version 05
                                        : identification.version);
                        break;
                    default:
                        filePos += len;
                        break;
                    }
                }
            }
            buffer.reset();
        }
    }

    /**
     * Drops the leading '#', trims, and matches without regard to case. "#  [key section] " gives
     * SECTION_KEY; anything unrecognised gives -1.
     */
    private static final int sectionIdOf(String line) {
        line = line.substring(1).trim();
        if (line.equalsIgnoreCase("[Identification Section]")) {
            return SECTION_IDENTIFICATION;
        } else if (line.equalsIgnoreCase("[Key Section]")) {
            return SECTION_KEY;
        } else if (line.equalsIgnoreCase("[Condition Section]")) {
            return SECTION_CONDITION;
        } else if (line.equalsIgnoreCase("[Field Section]")) {
            return SECTION_FIELD;
        } else
            return -1;
    }

    /**
     * Writes a comment line with the asterisk in the seventh column, then has the field section
     * write its entries from level 0. This needs fields to be loaded.
     */
    protected byte[] toXfdBytes() throws SQLException {
        TextBuffer writer = new TextBuffer();
        writer.appendChars(' ', 6);
        writer.appendChar('*');
        writer.appendLine("Created by Acme Cobol Driver");
        this.fields.bindFields(this, writer, 0);
        return ValueUtil.toBytes(writer, "ISO8859_1");
    }

}
