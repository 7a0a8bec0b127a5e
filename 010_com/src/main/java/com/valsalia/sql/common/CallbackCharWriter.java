package com.valsalia.sql.common;

import java.io.CharArrayWriter;
import java.sql.SQLException;

public class CallbackCharWriter extends CharArrayWriter {
    com.valsalia.global.Updatable callback;
    
    public CallbackCharWriter(final com.valsalia.global.Updatable callback) {
        this.callback = callback;
    }
    
    /**
     * Every close passes all written chars to the callback at position 1; an SQLException from it
     * is rethrown as an unchecked exception.
     */
    @Override
    public void close() {
        super.close();
        if (this.callback != null) {
            try {
                this.callback.update(1, this.toCharArray());
            }
            catch (SQLException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
}
