package DorneRex;

/**
 * A parsed statement: its table item, its kind, its result columns and its text.
 */
public class SqlStatement {
    protected PropertyProvider properties;
    protected ObjectList<SelectItem> metadata;
    protected QueryType resultType;
    protected String commandText;
    protected ParameterList parameters;
    protected AbstractTableItem tableItem;

    public SqlStatement() {
    }

    /** The dialect the driver set for every statement of the process. */
    static AthenaDialect dialect;

    /** The parser kept by a statement made from text that is sent as written; null otherwise. */
    public SqlParser parsed;

    public SqlStatement(String text, SqlParser parser, QueryType type) {
        this.commandText = text;
        this.parsed = parser;
        this.resultType = type;
    }

    public static void setDialect(AthenaDialect dialect) {
        SqlStatement.dialect = dialect;
    }

    public SqlStatement(AbstractTableItem tableItem) {
        this.tableItem = tableItem;
        this.metadata = tableItem.getColumns();
        // Any table item not matched here is typed DROP, so a new kind of item needs its own
        // branch.
        this.resultType = tableItem instanceof SelectStatement ? QueryType.SELECT
                : tableItem instanceof InsertStatement ? QueryType.INSERT
                : tableItem instanceof ViewDefinition ? QueryType.CREATE
                : tableItem instanceof ExecProcedureStatement ? QueryType.EXECUTE
                : tableItem instanceof NativeExecuteStatement ? QueryType.NATIVE
                : tableItem instanceof RollbackStatement ? QueryType.ROLLBACK : QueryType.DROP;
    }

    /**
     * Parses the SQL text: one statement gives a SqlStatement, several (separated by ";") a
     * MultiStatement that runs them in order.
     */
    public static SqlStatement prepare(PropertyProvider properties, String sql) throws Exception {
        TokenStream tokens = new TokenStream(sql);
        SqlParser parser = new SqlParser(tokens, null);
        ObjectList<SqlStatement> statements = new ObjectList<SqlStatement>();
        // Text with no tokens adds no statement and gives an empty MultiStatement, not null.
        while (!tokens.isAtEnd()) {
            int start = tokens.getPosition();
            SqlStatement statement = new SqlStatement(parser.parseStatement());
            // Each statement's text is the part of sql its tokens covered, trimmed and without its
            // closing ";". For example, "SELECT 1; SELECT 2" gives "SELECT 1" and "SELECT 2".
            String text = sql.substring(start, tokens.getPosition()).trim();
            statement.commandText = text.endsWith(";") ? text.substring(0, text.length() - 1).trim() : text;
            statement.properties = properties;
            statements.add(statement);
        }
        return statements.size() == 1 ? statements.get(0)
                : new MultiStatement(properties, statements.toArray(new SqlStatement[statements.size()]));
    }

    /** The SELECT the builder makes. */
    public SqlStatement(SelectBuilder builder) {
        this(builder.build());
    }

    /** The statement the text holds, parsed with no settings. */
    public static SqlStatement parse(String sql) throws Exception {
        // The statement gets no properties.
        return prepare(null, sql);
    }

    public AbstractTableItem getStatement() {
        return tableItem;
    }

    public AbstractTableItem getTableItem() {
        return tableItem;
    }

    public ObjectList<SelectItem> getMetadata() {
        return metadata;
    }

    public QueryType getResultType() {
        return resultType;
    }

    public QueryType getType() {
        return resultType;
    }

    public AbstractTableItem getParserContext() {
        return tableItem;
    }

    public String getCommandText() {
        return commandText;
    }

    public String getText() {
        return commandText;
    }

    /** One bit per statement kind, 1 << QueryType ordinal. */
    public int getFlags() {
        // An ordinal of 3 gives 8. An int shift wraps at 32, so bits are distinct only for the
        // first 32 kinds.
        return resultType == null ? 0 : 1 << resultType.ordinal();
    }

    /**
     * Runs the table item in memory (no request context: statements that need a server run through
     * the query handlers) and returns its rows, if any.
     */
    public ColumnRequest execute(ParameterList parameters) throws Exception {
        this.parameters = parameters;
        // The run has no request context. The return is null unless a subclass overrides
        // getResultSet.
        tableItem.execute(null);
        return getResultSet();
    }

    /** The rows of the last execution; none for a statement run in memory. */
    public ColumnRequest getResultSet() throws Exception {
        return null;
    }

    public void closeAll() throws Exception {
        if (tableItem != null) {
            // Statements built from text alone have no table item and only drop their parameters.
            tableItem.closeCursor(tableItem.getCursor());
        }
        parameters = null;
    }
}
