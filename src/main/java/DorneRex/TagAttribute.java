package DorneRex;

/**
 * One attribute of a script element; the name is split into prefix and local name.
 */
class TagAttribute
{
    private final String prefix;
    private final String name;
    private final String value;

    TagAttribute(String qualifiedName, String value)
    {
        // The split is at the first colon: "xlink:href" gives prefix "xlink" and name "href". With
        // no colon i is -1, so the whole name is kept and the prefix is empty.
        int i = qualifiedName.indexOf(':');
        this.prefix = i < 0 ? "" : qualifiedName.substring(0, i);
        this.name = qualifiedName.substring(i + 1);
        this.value = value;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
