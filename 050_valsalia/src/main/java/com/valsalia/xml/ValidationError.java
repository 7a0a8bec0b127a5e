package com.valsalia.xml;

/**
 * Carries a note string, which it passes unchanged to the TextHolder constructor.
 */
class ValidationError extends TextHolder{
        ValidationError(String note){
                super(note);
        }
}
