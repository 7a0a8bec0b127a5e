/*
 * Turns a parsed node into an expression: node kind 198 sets wideFlag and type 12, kind 79 sets
 * type 12 only, and any other kind leaves both untouched. A nonzero node option marks it nullable.
 */
package com.valsalia.sql;

import com.valsalia.global.EncodingInfo;
import com.valsalia.sql.common.RecordSetContext;

/**
 * Expression built from a parsed node, its record set context and encoding.
 */
class ParamDescriptor extends ExpressionBase {
  protected RecordSetContext context;
  protected boolean wideFlag;
  protected boolean nullableFlag;
  protected EncodingInfo encodingInfo;
  protected ExpressionScope parentRef;

  protected ParamDescriptor(com.valsalia.syntax.Node srcField, RecordSetContext crs, EncodingInfo encodingInfo, ExpressionScope parentRef) {
    switch(srcField.kind) {
      // Falls through on purpose, so a wide node also gets type 12.
      case 198:
        this.wideFlag = true;
        // falls through
      case 79:
        this.type = 12;
    }
    this.nullableFlag = srcField.option!=0;
    this.context = crs;
    this.encodingInfo = encodingInfo;
    this.parentRef = parentRef;
  }
}
