package DorneRex;

/**
 * A name built up in place, matched against others as text.
 */
class NameBuilder
{
    private final StringBuilder text = new StringBuilder();

    void set(String value)
    {
        // Cleared first, so set replaces the text rather than adding to it.
        text.setLength(0);
        text.append(value);
    }

    void append(String value)
    {
        text.append(value);
    }

    boolean matches(String other)
    {
        // Compared case-sensitively; null never matches.
        return other != null && text.toString().equals(other);
    }

    @Override
    public String toString()
    {
        return text.toString();
    }
}
