package DorneRex;

/**
 * Errors about connection properties; the same as AthenaException.create.
 */
public class PropertyErrors
{
    public static DatabaseException create(String pattern, Object... args)
    {
        // The pattern and its arguments go unchanged to AthenaException.
        return AthenaException.create(pattern, args);
    }
}
