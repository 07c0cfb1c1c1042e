package DorneRex;

/**
 * Reads a statement's row limit.
 */
public class Paging
{
    /** True when maxItems sets no limit (0 or less, as JDBC's maxRows 0 and the default -1). */
    public static boolean isUnlimited(int maxItems)
    {
        // Negative values count as no limit too.
        return maxItems <= 0;
    }
}
