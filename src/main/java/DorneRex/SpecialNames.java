package DorneRex;

/**
 * Names the driver gives a meaning of its own: its system tables (sys_tables, ...), the metadata
 * tables that are rewritten onto them (ASYS_TABLES, ...) and the _S3Path column.
 */
public class SpecialNames {
    public static boolean isSystemTable(String name) {
        return StringUtil.startsWith(name, "sys_", true);
    }

    public static boolean isMetadataTable(String name) {
        return StringUtil.startsWith(name, "ASYS_", true);
    }

    public static boolean isSpecialColumn(String name) {
        // The match ignores case, so "_s3path" and "_S3PATH" are the special column too.
        return StringUtil.equalsIgnoreCase(name, "_S3Path");
    }
}
