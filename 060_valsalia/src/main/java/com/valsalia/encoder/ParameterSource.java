package com.valsalia.encoder;

/**
 * Gives the value bound to a statement parameter.
 */
public interface ParameterSource {
    Object getParameter(int index);
}
