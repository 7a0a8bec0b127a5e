package com.valsalia.xml;

import java.io.Serializable;

/**
 * What a node keeps of a query's results (NodeBase.cache), and a DOCTYPE's parsed external subset
 * (DocType); they store and serialize it and call no member of it.
 */
class ResultContext implements Serializable {
}
