package DorneRex;

/**
 * One element of a parsed segment: its name (for example "GE01") and value.
 */
public class NodeAttribute
{
    private final String name;
    private final String value;

    public NodeAttribute(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }

    public String getText()
    {
        // The same as getValue.
        return value;
    }
}
