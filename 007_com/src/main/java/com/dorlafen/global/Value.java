package com.dorlafen.global;

/** A value of an XML document read into a table: one item or a list of items, with its type. */
public class Value implements java.io.Serializable {
    private final Object content;
    private final byte typeCode;

    public Value(Object content, byte typeCode) {
        this.content = content;
        this.typeCode = typeCode;
    }

    public Object getContent() {
        return content;
    }

    public byte getTypeCode() {
        return typeCode;
    }

    public int size() {
        return content instanceof ExprList ? ((ExprList) content).size() : content == null ? 0 : 1;
    }

    /** The item at i (0 is the first), or {@link Sentinels#END} past the last one. */
    public Object getItem(long i) {
        if (content instanceof ExprList) {
            ExprList l = (ExprList) content;
            return i >= 0 && i < l.size() ? l.get((int) i) : Sentinels.END;
        }
        return i == 0 && content != null ? content : Sentinels.END;
    }

    public Object getItem(int i) {
        return getItem((long) i);
    }
}
