package DorneRex;

import java.util.Hashtable;
import java.util.Map;

/**
 * User alias tags: the local name of an alias tag maps to the name of the operation it invokes.
 */
class AliasRegistry
{
    /**
     * One static map serves the whole process and is returned as it is, so every caller shares it.
     */
    private static final Hashtable<String, String> aliases = new Hashtable<>();

    static Map<String, String> getAliases()
    {
        return aliases;
    }
}
