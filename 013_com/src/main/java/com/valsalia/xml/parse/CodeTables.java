package com.valsalia.xml.parse;

class CodeTables {

  // Tables decoded once when the class is loaded
  protected static final short[] firstTable = com.dorlafen.global.TableCodec.decodeShortTables("")[0];

  protected static final short[] secondTable = com.dorlafen.global.TableCodec.decodeShortTables("")[0];

  protected static final short[][] tableGroups = com.dorlafen.global.TableCodec.decodeShortTables("");

}
