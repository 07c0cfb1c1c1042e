package DorneRex;

/** Builds a SELECT of a parsed statement's columns, filters and WHERE from another table. */
class SelectBuilder
{
    private final ExpressionParser parser;
    private TableName query;
    private AbstractTableItem scope;

    /** @param parser the parse session of the SELECT; null for the scope's */
    SelectBuilder(ExpressionParser parser)
    {
        this.parser = parser;
    }

    public void setQuery(TableName query)
    {
        this.query = query;
    }

    public void setScope(AbstractTableItem scope)
    {
        this.scope = scope;
    }

    public ParserContext build()
    {
        // The scope must be set first. The WHERE comes only from a ParserContext scope, and a null
        // parser falls back to the scope's session.
        return new ParserContext(scope.getColumns(), null, null, null, null, false, query, scope.getFilters(), false,
                scope instanceof ParserContext ? ((ParserContext) scope).where : null, null, false, parser != null ? parser : scope.getSession());
    }
}
