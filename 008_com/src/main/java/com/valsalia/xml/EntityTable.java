package com.valsalia.xml;

import java.io.Serializable;

/**
 * The entities a document type declares, kept with it and written and read back with it.
 */
public class EntityTable implements Serializable {
    private static final long serialVersionUID = 1L;
}
