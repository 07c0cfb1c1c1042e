package DorneRex;

/**
 * One entry of a service document (an entity set, singleton or function import), with attributes
 * such as odata:name and odata:kind.
 */
public class EntityEntry extends DataItem
{
    public String getAttribute(String name)
    {
        // Always passes false as the second argument of the two-parameter lookup.
        return getAttribute(name, false);
    }
}
