package DorneRex;

/**
 * Starts an error description from a message pattern with {0}, {1}, ... placeholders.
 */
public class MessageFormatter
{
    public static CatalogException.Builder format(String pattern, Object... args)
    {
        // The message is filled in now, and the caller adds the rest to the builder.
        return new CatalogException.Builder().setMessage(StringUtil.format(pattern, args));
    }
}
