package com.valsalia.xml;

/**
 * Pairs an annotation relation with a list of particles.
 */
class SchemaHolder {
   /**
    * Both fields start null. Nothing here creates the particle list.
    */
   protected Relation annotation = null;
   protected com.valsalia.global.ObjectList particles = null;
}
