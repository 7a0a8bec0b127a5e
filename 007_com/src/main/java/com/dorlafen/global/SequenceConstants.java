package com.dorlafen.global;

/** Items of a sequence with a meaning of their own. */
public final class SequenceConstants {
    private SequenceConstants() {
    }

    /** What a sequence gives past its last item. */
    public static final Object EMPTY_ITEM = Sentinels.END;
}
