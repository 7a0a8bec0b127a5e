/*
 * Evaluates a group of members under one kind code against an element or attribute, either as a
 * true/false test or as a value built from all members. collectMatching flattens a new member into
 * the group when the kinds agree: gatherMatches walks nested PatternRule, ParticleRef and
 * ChoiceGroup nodes of the same kind and keeps only the leaves. The accepts methods short-circuit
 * according to the kind, and the select methods fold member values left to right through
 * XmlNodeHelper.evalOperator.
 */
package com.valsalia.xml;

public class ChoiceGroup
    implements ContentModel
{

    /**
     * Decides both the short-circuit rule in the accepts methods and the operator passed to
     * evalOperator.
     */
    protected int kind;
    protected Object members[];

    public ChoiceGroup(int choiceKind, Object choiceMembers[])
    {
        members = null;
        kind = choiceKind;
        members = choiceMembers;
    }

    /**
     * Returns false and leaves members untouched when kind differs from this group's kind. Else
     * member, flattened, joins members: before them when clearAll is set, after them otherwise.
     */
    protected boolean collectMatching(int kind, Object member, boolean clearAll)
    {
        if(kind == this.kind)
        {
            com.valsalia.collect.ObjectList target = new com.valsalia.collect.ObjectList();
            gatherMatches(target, kind, member);
            if(clearAll)
                target.addAll(members);
            else
                for(int i = 0; i < members.length; i++)
                    target.insert(i, members[i]);
            // The array is replaced as a whole, so a caller holding the old members array keeps
            // seeing the old contents.
            members = target.toArray();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Recurses only through PatternRule, ParticleRef and ChoiceGroup nodes whose kind equals kind,
     * and adds every other member to target.
     */
    private static void gatherMatches(com.valsalia.collect.ObjectList target, int kind, Object member)
    {
        if(member instanceof PatternRule)
        {
            PatternRule rule = (PatternRule)member;
            // A same-kind node is not kept itself; only its operands are, so a(b(c)) of one kind
            // flattens to the leaves.
            if(rule.opCode == kind)
                gatherMatches(target, kind, rule.operand);
            else
                target.add(member);
        } else
        if(member instanceof ParticleRef)
        {
            ParticleRef group = (ParticleRef)member;
            if(group.kind == kind)
            {
                gatherMatches(target, kind, group.left);
                gatherMatches(target, kind, group.right);
            } else
                target.add(member);
        } else
        if(member instanceof ChoiceGroup)
        {
            ChoiceGroup group = (ChoiceGroup)member;
            if(group.kind == kind)
            {
                for(int i = 0; i < group.members.length; i++)
                    gatherMatches(target, kind, group.members[i]);

            } else
                target.add(member);
        } else
            target.add(member);
    }

    /**
     * For kinds 12 and 21 the first matching member gives true; for kinds 11 and 22 the first
     * non-matching member gives false. Every other kind, and an empty members array, ends at the
     * final true. For example, kind 11 with members that match, miss and match returns false at
     * the second member.
     */
    public boolean acceptsElement(Attribute attribute, boolean ignoreCase)
    {
        for(int i = 0; i < members.length; i++)
            if(XmlNodeHelper.matchesAttribute(attribute, members[i], ignoreCase))
            {
                switch(kind)
                {
                case 12: // '\f'
                case 21: // '\025'
                    return true;
                }
            } else
            {
                switch(kind)
                {
                case 11: // '\013'
                case 22: // '\026'
                    return false;
                }
            }

        return true;
    }

    /**
     * Same rule as acceptsElement, applied to an element instead of an attribute.
     */
    public boolean acceptsAttribute(Element element, boolean ignoreCase)
    {
        for(int i = 0; i < members.length; i++)
            if(XmlNodeHelper.matchesNode(element, members[i], ignoreCase))
            {
                switch(kind)
                {
                case 12: // '\f'
                case 21: // '\025'
                    return true;
                }
            } else
            {
                switch(kind)
                {
                case 11: // '\013'
                case 22: // '\026'
                    return false;
                }
            }

        return true;
    }

    /**
     * Reads members[0] before the loop, so members must not be empty. For members a, b, c the
     * result is evalOperator(kind, evalOperator(kind, va, vb), vc).
     */
    public Object selectAttribute(Element element, boolean ignoreCase)
    {
        Object value = XmlNodeHelper.getMatchingValue(element, members[0], ignoreCase);
        for(int i = 1; i < members.length; i++)
            value = XmlNodeHelper.evalOperator(kind, value, XmlNodeHelper.getMatchingValue(element, members[i], ignoreCase), ignoreCase);

        return value;
    }

    /**
     * Same left fold as selectAttribute, over attribute values.
     */
    public Object selectElement(Attribute attribute, boolean ignoreCase)
    {
        Object value = XmlNodeHelper.getMatchingAttrValue(attribute, members[0], ignoreCase);
        for(int i = 1; i < members.length; i++)
            value = XmlNodeHelper.evalOperator(kind, value, XmlNodeHelper.getMatchingAttrValue(attribute, members[i], ignoreCase), ignoreCase);

        return value;
    }
}
