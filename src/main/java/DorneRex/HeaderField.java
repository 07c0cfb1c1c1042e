package DorneRex;

import java.util.Objects;

/**
 * One header name/value pair of an HPACK header list.
 */
class HeaderField
{
    private final String name;
    private final String value;

    HeaderField(String name, String value)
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

    @Override
    public boolean equals(Object other)
    {
        return other instanceof HeaderField && name.equals(((HeaderField) other).name)
            && value.equals(((HeaderField) other).value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(name, value);
    }
}
