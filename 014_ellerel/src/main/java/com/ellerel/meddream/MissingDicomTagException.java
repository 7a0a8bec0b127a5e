package com.ellerel.meddream;

/**
 * Exception which indicates error when tag could be value could not be found in tag map.
 *
 */
public class MissingDicomTagException extends Exception {

    /**
     * The value is stored in code; only KEY_NOT_FOUND makes isNotFoundException return true.
     */
    public static final int KEY_NOT_FOUND = 1;

    public static final int MISSING_TAG = 2;

    public final int code;

    public MissingDicomTagException(int code, String message) {
        super(message);
        this.code = code;
    }

    public boolean isNotFoundException() {
        return code == KEY_NOT_FOUND;
    }


}
