package com.valsalia.xml;

/**
 * A text value paired with a name.
 */
class NamedString extends TextHolder {
   String name;

   /**
    * The text is passed to TextHolder, and the name is stored alongside it.
    */
   NamedString(String text, String name) {
      super(text);
      this.name = name;
   }
}
