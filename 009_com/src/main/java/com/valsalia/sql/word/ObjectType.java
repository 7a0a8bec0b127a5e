/*
 * Names the kinds of object a name can select in a Word document, and parses names into a kind
 * plus a zero-based index. Kinds 8, 12, 13 and 14 stand alone. Other kinds name either one item
 * or, with a negative index, all of them, so toString gives "table2" for kind 1 with index 1 and
 * "paragraphs" for index -1. Parsed types are stored on an attribute holder and read back from it.
 */
package com.valsalia.sql.word;

import com.dorlafen.cache.VirtualFile;
import com.dorlafen.global.AttributeHolder;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.xml.xpath.IndexedName;

import java.sql.SQLException;

public class ObjectType {
    public static final int PARAGRAPH = 0;
    public static final int TABLE = 1;
    public static final int HEADER = 2;
    public static final int FOOTER = 3;
    public static final int COMMENT = 4;
    public static final int PICTURE = 5;
    public static final int HYPERLINK = 6;
    public static final int CHART = 7;
    public static final int ANY_INDEX = 0;
    public static final int FIRST_INDEX = 1;
    public static final int SECOND_INDEX = 2;
    public static final int THIRD_INDEX = 3;
    public static final int HEADER_ALT = 2;
    public static final int CHART_CODE = 7;
    public static final int PARAGRAPH_CODE = 0;
    public static final int CHART_OBJ = 7;
    public static final int SELF_CODE = 8;
    public static final int SELF_OBJ = 8;
    public static final int VTABLE = 9;
    public static final int HTABLE = 10;
    public static final int CELLTABLE = 11;
    public static final int PROPERTIES = 12;
    public static final int BODY = 13;
    public static final int CONTENT = 14;
    public static final int NODE_KIND_NEW = 108;
    public static final int CELL_KIND = 109;
    public static final int ROW_KIND = 110;
    public static final int DOC_KIND = 208;
    /**
     * Indexed by kind, so kinds 0 to 14 double as positions in this array.
     */
    public static final String[] NAMES = new String[]{"paragraph", "table", "header", "footer", "comment", "picture", "hyperlink", "chart", "__self__", "vtable", "htable", "celltable", "properties", "body", "content"};
    /**
     * Read directly within the package, for example by RenderContext.applyProperty.
     */
    final int kind;
    final int index;
    /**
     * Shared instance returned for the __self__ name; its index is -1.
     */
    public static final ObjectType ANY = new ObjectType(8, -1);

    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
            case 12:
            case 13:
            case 14:
                return NAMES[this.kind];
            default:
                return NAMES[this.kind] + (this.index < 0 ? "s" : this.index + 1);
        }
    }

    public ObjectType(int kind, int index) {
        this.kind = kind;
        this.index = index;
    }

    /**
     * Folds the table variants 9, 10 and 11 into TABLE and NODE_KIND_NEW into PARAGRAPH; every
     * other kind is returned unchanged.
     */
    public static int normalizeKind(int kind) {
        switch (kind) {
            case 9:
            case 10:
            case 11:
                return 1;
            case 108:
                return 0;
            default:
                return kind;
        }
    }

    /**
     * Exact names are checked first, ignoring case: the file's base name gives a CONTENT type,
     * then body, __self__ and properties. Otherwise the lower-cased name is tried against each
     * name whose kind normalizes to 7 or below, and a position p from IndexedName.parseIndex
     * becomes index p - 1, so position 1 gives index 0.
     */
    public static ObjectType fromName(VirtualFile file, String name) throws SQLException {
        if (name.equalsIgnoreCase(file.getBaseName())) {
            return new ObjectType(14, -1);
        } else if (name.equalsIgnoreCase(NAMES[13])) {
            return new ObjectType(13, -1);
        } else if (name.equalsIgnoreCase(NAMES[8])) {
            return ANY;
        } else if (name.equalsIgnoreCase(NAMES[12])) {
            return new ObjectType(12, -1);
        } else {
            name = name.toLowerCase();

            for (int i = 0; i <= NAMES.length; ++i) {
                if (normalizeKind(i) <= 7) {
                    int position = IndexedName.parseIndex(name, NAMES[i]);
                    if (position >= 0) {
                        return new ObjectType(i, position - 1);
                    }
                }
            }

            throw ErrorFactory.create("An invalid object name " + name, 212992);
        }
    }

    public static void store(AttributeHolder holder, ObjectType type) throws SQLException {
        holder.setAttribute(type);
    }

    /**
     * A null holder gives null; otherwise the holder's attribute is cast, so it must have been set
     * through store.
     */
    public static ObjectType fromContext(AttributeHolder holder) throws SQLException {
        return holder == null ? null : (ObjectType) holder.getAttribute();
    }

    /**
     * Gives -1 when no type is stored, the same value as the index of an unindexed type.
     */
    public static int getIndex(AttributeHolder holder) throws SQLException {
        ObjectType type = fromContext(holder);
        return type == null ? -1 : type.index;
    }
}
