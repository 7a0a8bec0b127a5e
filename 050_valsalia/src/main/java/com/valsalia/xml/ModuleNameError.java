/*
 * A TextHolder built from a location URI, with no behaviour of its own.
 */
package com.valsalia.xml;

class ModuleNameError extends TextHolder {

   ModuleNameError(String locationUri) {
      super(locationUri);
   }
   
}
