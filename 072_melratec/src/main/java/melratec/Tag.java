/*
 * Holds one group/element pair and, for tags to overwrite, their new value, empty by default.
 */
package melratec;

class Tag
{
    int group=0;
    int element=0;
    String value="";

    Tag(int ingroup,int inelement)
    {
        group=ingroup;
        element=inelement;
    }
    Tag(int ingroup,int inelement,String svalue)
    {
        group=ingroup;
        element=inelement;
        value=svalue;
    }
}
