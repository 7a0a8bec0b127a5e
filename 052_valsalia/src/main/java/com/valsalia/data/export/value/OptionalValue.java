package com.valsalia.data.export.value;

/**
 * Pairs a success flag with an optional message and offers shared SUCCESS and FAILURE instances.
 * The message-only constructor marks failure whenever the message is non-null, so a null message
 * means success. The other constructors take the flag as given; the flag-only one leaves the
 * message null.
 */
class OptionalValue
{
    private String message = null;
    private boolean success = true;
    public static final OptionalValue SUCCESS = new OptionalValue(true);
    public static final OptionalValue FAILURE = new OptionalValue(false);
    
    public OptionalValue(boolean success,String message) {
        this.success = success;
        this.message = message;
    }
    
    public OptionalValue(String message) {
        this.message = message;
        if(message != null) {
            this.success = false;
        }
    }
    
    public OptionalValue(boolean success) {
        this.success = success;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public boolean isSuccess() {
        return this.success;
    }
}
