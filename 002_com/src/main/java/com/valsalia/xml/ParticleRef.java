package com.valsalia.xml;

/**
 * Two member conditions joined by one kind, which ChoiceGroup gathers through while its kind
 * matches.
 */
public class ParticleRef
{

    protected int kind;
    protected Object left;
    protected Object right;

    public ParticleRef(int kind, Object left, Object right)
    {
        this.kind = kind;
        this.left = left;
        this.right = right;
    }
}
