package DorneRex;

/**
 * The name of a script element: qualified name, prefix, namespace URI and local name.
 */
class NodeName
{
    String name = "";
    String prefix = "";
    String uri = "";
    String localName = "";

    NodeName()
    {
    }

    NodeName(String localName, String name, String prefix, String uri)
    {
        this.localName = localName;
        this.name = name;
        this.prefix = prefix;
        this.uri = uri;
    }

    /**
     * A path step matches the qualified name, the local name, or "uri/local" (the form that
     * QueryNode.select builds for a prefixed step).
     */
    boolean matches(String step)
    {
        // Compared exactly, with case.
        if (step.equals(name) || step.equals(localName))
            return true;
        // A slash is added only when the URI lacks one: "urn:x" or "urn:x/" with local name "a"
        // both match "urn:x/a". An empty or null URI allows no such form.
        return uri != null && uri.length() > 0
                && step.equals(uri + (uri.endsWith("/") ? "" : "/") + localName);
    }
}
