package com.dorlafen.global;

/** The value codecs by number, as the binary format names them. */
public final class CodecRegistry {
    private static final IntObjectMap codecs = new IntObjectMap();

    private CodecRegistry() {
    }

    public static synchronized void register(int id, ValueCodec codec) {
        codecs.put(id, codec);
    }

    public static synchronized ValueCodec get(int id) {
        return (ValueCodec) codecs.get(id);
    }
}
