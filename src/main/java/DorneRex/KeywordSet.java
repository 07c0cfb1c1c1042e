package DorneRex;

/**
 * The names one tag answers to: its local name and its forms under the rsb:, api: and arc:
 * prefixes.
 */
class KeywordSet
{
    private final String[] names;

    KeywordSet(String... names)
    {
        this.names = names;
    }

    /**
     * Tells whether the local name is in the set.
     */
    boolean matches(String localName)
    {
        // Null entries are skipped, so a set may leave a form out by passing null.
        for (String n : names)
            if (n != null && n.equals(localName))
                return true;
        return false;
    }

    /**
     * Tells whether a qualified element name is in the script's namespace (rsb:, api: or arc:).
     */
    static boolean isKeyword(String qualifiedName)
    {
        // The prefix test is case-sensitive: "RSB:last" is not a keyword.
        return qualifiedName.startsWith("rsb:") || qualifiedName.startsWith("api:") || qualifiedName.startsWith("arc:");
    }

    /**
     * The name of the tag as the node wrote it, used in messages and as error code.
     */
    String nameOf(QueryNode node)
    {
        for (String n : names)
            if (n != null && n.equals(node.getName()))
                return n;
        // A name that is not in the set is returned as the node wrote it.
        return node.getName();
    }

    /**
     * A sibling keyword under the same prefix as the tag name: ("api:render", "catch") gives
     * "api:catch".
     */
    static String keyword(String tagName, String base)
    {
        int i = tagName == null ? -1 : tagName.indexOf(':');
        // A null tag name, or one without a prefix, gives the base alone: ("last", "call") gives
        // "call".
        return i < 0 ? base : tagName.substring(0, i + 1) + base;
    }
}
