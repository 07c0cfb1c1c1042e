/*
 * Holds the prefix and URI of one xmlns declaration as a pair fixed at construction.
 */
package DorneRex;

/**
 * One xmlns declaration of an element.
 */
class NamespaceMapping
{
    private final String prefix;
    private final String uri;

    NamespaceMapping(String prefix, String uri)
    {
        this.prefix = prefix;
        this.uri = uri;
    }

    public String getPrefix()
    {
        return prefix;
    }

    public String getUri()
    {
        return uri;
    }
}
