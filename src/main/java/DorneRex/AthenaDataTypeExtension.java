package DorneRex;

/**
 * The Athena types that the engine reads as text: the complex types array, map and struct (row).
 */
public class AthenaDataTypeExtension
{
    /**
     * The names are lowercase; matching depends on how the caller handles case.
     */
    public static final String[] TEXT_TYPES = { "array", "map", "struct", "row" };
}
