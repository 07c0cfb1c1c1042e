package DorneRex;

/**
 * The table types that count as tables and as views, for the metadata queries.
 */
public class QueryOptions {
    private final String[] tableTypes;
    private final String[] viewTypes;

    public QueryOptions(String[] tableTypes, String[] viewTypes) {
        this.tableTypes = tableTypes;
        this.viewTypes = viewTypes;
    }

    /** The table types as a list for IN (...), such as 'TABLE', 'EXTERNAL_TABLE'; "" for none. */
    public String getTableTypes() {
        return quoteList(tableTypes);
    }

    /**
     * The same format as getTableTypes, for the view types.
     */
    public String getViewTypes() {
        return quoteList(viewTypes);
    }

    private static String quoteList(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values == null ? new String[0] : values) {
            // Each value is quoted with its quotes doubled: it's gives 'it''s'. A null array gives
            // "", as an empty one does.
            sb.append(sb.length() > 0 ? ", " : "").append("'").append(v.replace("'", "''")).append("'");
        }
        return sb.toString();
    }
}
