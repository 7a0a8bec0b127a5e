/*
 * Exposes a node's type code and whether it stands for a null literal.
 */
package com.valsalia.aggregate;

public interface TypedNode {

    int getTypeCode();

    boolean isNullLiteral();
}
