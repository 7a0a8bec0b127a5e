package com.valsalia.common;

/**
 * Whether a wizard step may be left, and the message shown when it may not. A refusal without a
 * message is shown to nobody.
 */
public class CheckResult {

    public static final CheckResult OK = new CheckResult(true, null);

    private final boolean valid;

    private final String message;

    /** A refusal with its message. */
    public CheckResult(String message) {
        this(false, message);
    }

    public CheckResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    public boolean isValid() {
        return valid;
    }

    public String getMessage() {
        return message;
    }
}
