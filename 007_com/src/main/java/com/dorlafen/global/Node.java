package com.dorlafen.global;

/** A statement node made from options (BEGIN, SET TRANSACTION): its kind and the options. */
public class Node implements java.io.Serializable {
    /** The kind of statement. */
    public final int value;
    public final SequenceOptions options;

    protected Node(int value, SequenceOptions options) {
        this.value = value;
        this.options = options;
    }

    public static Node create(int kind, SequenceOptions options) {
        return new Node(kind, options == null ? new SequenceOptions() : options);
    }

    public static void setOption(SequenceOptions options, int option, Object value) {
        options.put(option, value);
    }
}
