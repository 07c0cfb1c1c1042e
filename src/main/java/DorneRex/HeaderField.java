/*
 * A header name/value pair whose equality and hash code both depend on its name and value text, so
 * two fields holding the same strings count as equal in collections.
 */
package DorneRex;

import java.util.Objects;

/**
 * One header name/value pair of an HPACK header list.
 */
class HeaderField extends NodeAttribute
{
    HeaderField(String name, String value)
    {
        super(name, value);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof HeaderField && getName().equals(((HeaderField) other).getName())
            && getValue().equals(((HeaderField) other).getValue());
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(getName(), getValue());
    }
}
