package DorneRex;

/**
 * The table types Athena reports, as sys_tables lists them.
 */
public class AthenaTableTypeExtension
{
    /**
     * Uppercase type names, with EXTERNAL_TABLE reported apart from TABLE.
     */
    public static final String[] TABLE_TYPES = { "TABLE", "VIEW", "EXTERNAL_TABLE" };
}
