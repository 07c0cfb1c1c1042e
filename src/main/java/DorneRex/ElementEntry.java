package DorneRex;

/**
 * A named text buffer that takes appended text while enabled; closing it stops that.
 */
class ElementEntry
{
    private final String name;
    private boolean enabled;
    private boolean set;
    private StringBuilder contents = new StringBuilder();

    ElementEntry(String name, boolean enabled)
    {
        this.name = name;
        this.enabled = enabled;
    }

    void close() throws DatabaseException
    {
        // This only stops append. setContents and replace still change the text, and isSet keeps
        // its value.
        enabled = false;
    }

    void append(String text) throws DatabaseException
    {
        if (enabled)
            contents.append(text);
    }

    /** Marks the text complete. */
    void finish() throws DatabaseException
    {
        set = true;
    }

    void replace(String target, String replacement) throws DatabaseException
    {
        // Replaces every occurrence, whether the entry is enabled or not.
        contents = new StringBuilder(contents.toString().replace(target, replacement));
    }

    void setContents(String text) throws DatabaseException
    {
        contents = new StringBuilder(text);
        // Setting the text directly counts as complete, just as finish does.
        set = true;
    }

    /** Tells whether the text was set or finished. */
    boolean isSet()
    {
        return set;
    }

    String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        return contents.toString();
    }
}
