/*
 * Node value that stores a Boolean operand next to the opcode and name given to its superclass.
 */
package com.valsalia.sql;

class BooleanColumn2 extends NodeValue
{
    protected Boolean value;

    protected BooleanColumn2(int opCode, Boolean right, com.dorlafen.global.QualifiedName name)
    {
        super(opCode, name);
        value = right;
    }

}
